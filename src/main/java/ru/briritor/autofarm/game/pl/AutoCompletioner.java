package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Автодополнятель имени переменной/процедуры. На основании некоторого набора строк,
 * хранимого в виде префиксного дерева, данный класс пытается определить, какое имя переменной,
 * процедуры или зарезервированного слова подразумевает пользователь, если он наабрал
 * только часть имени.
 * <br> <br>
 * 
 * <b>Расшаренный на несколько потоков использовать нельзя!</b>
 */
public class AutoCompletioner {

    /**
     * Trie node. Each node keeps every original string whose lowercased prefix leads to it, so
     * stringList is the full set of completions for that prefix.
     */
    private static class CharacterContainer {

        private final Map<Character, CharacterContainer> characterContainerMap =
                new HashMap<Character, CharacterContainer>(8);

        private final List<String> stringList = new ArrayList<String>(2);


        CharacterContainer() {}


        void addString(String remainingString, String originalString) {
            assert remainingString != null;
            // The check keeps a string that is added twice from being listed twice. It is a linear
            // scan of the node's list.
            if (!stringList.contains(originalString)) {
                stringList.add( originalString );
            }
            if (remainingString.length() == 0) {
                return;
            }

            Character nextCharacter = Character.toLowerCase( remainingString.charAt( 0 ) );
            if ( !characterContainerMap.containsKey( nextCharacter ) ) {
                characterContainerMap.put( nextCharacter, new CharacterContainer() );
            }

            // Always true at this point, because an empty remainder already returned above.
            if (remainingString.length() > 0) {
                characterContainerMap.get( nextCharacter ).addString(
                        remainingString.substring( 1 ),
                        originalString
                );
            }
        }


        /**
         * Ищет подходящий список строк и записывает его в список <code>listToFill</code>.
         * @param stringBuilderToPut Куда записать строку
         * @param remainingString Оставшаяся часть строки
         * @param listToFill В какой список записать варианты
         */
        void getString(StringBuilder stringBuilderToPut, String remainingString, List<String> listToFill) {
            assert stringBuilderToPut != null;
            // With no typed text left, the method extends the prefix. It follows a single child as
            // far as all strings still share one path.
            if (remainingString == null || remainingString.length() == 0) {
                Set<Character> characterSet = characterContainerMap.keySet();
                if (characterSet.size() == 1) {
                    Character nextCharacter = characterSet.iterator().next();
                    CharacterContainer next = characterContainerMap.get( nextCharacter );
                    // A longer list here than in the only child means at least one string ends at
                    // this node, so the extension stops.
                    if (stringList.size() > next.stringList.size()) {
                        listToFill.addAll( stringList );
                        stringBuilderToPut.insert( 0, nextCharacter );
                    } else {
                        next.getString( stringBuilderToPut, null, listToFill );
                        // Characters are prepended on the way back up, so the builder ends up
                        // holding the extension in order.
                        stringBuilderToPut.insert( 0, nextCharacter );
                    }
                } else {
                    //Варианты, оставшиеся после текущего набраного текста, где-то в stringList
                    listToFill.addAll( stringList );
                }
            } else {
                Character nextCharacter = Character.toLowerCase( remainingString.charAt( 0 ) );
                if ( characterContainerMap.containsKey( nextCharacter ) ) {
                    CharacterContainer next = characterContainerMap.get( nextCharacter );
                    // On the last typed character, the same "a string ends here" test stops the
                    // descent at this node.
                    if (remainingString.length() == 1 && stringList.size() > next.stringList.size() &&
                            characterContainerMap.keySet().size() == 1) {

                        listToFill.addAll( stringList );
                    } else {
                        next.getString( stringBuilderToPut, remainingString.substring(1), listToFill );
                    }
                }
            }
        }

    }

    private final Map<Character, CharacterContainer> characterContainerMap =
            new HashMap<Character, CharacterContainer>(32);

    /**
     * Строка, куда записываем одиночное слово
     */
    private final StringBuilder stringBuilder;

    /**
     * Maps a lowercased string to the spelling it was added with. A later string with the same
     * lowercase form replaces the earlier one.
     */
    private final Map<String, String> mapToOriginalStrings = new HashMap<String, String>(64);

    /**
     * Список строк, которые получились в результате автодополнения
     */
    private final List<String> listOfStrings;


    AutoCompletioner() {
        stringBuilder = new StringBuilder(32);
        listOfStrings = new ArrayList<String>(8);
    }


    /**
     * Возвращает автодополненную версию строки <code>preString</code>.
     * @param preString Строка, которую нужно дополнить
     * @return Завершенная строка
     */
    public String completeString(String preString) {
        if (preString == null || preString.length() == 0) {
            listOfStrings.clear();
            return "";
        }

        // Variants from the previous call are dropped on every call, including the empty-input
        // path above.
        listOfStrings.clear();
        Character firstCharacter = Character.toLowerCase( preString.charAt(0) );
        if (characterContainerMap.containsKey( firstCharacter )) {
            stringBuilder.delete( 0, stringBuilder.length() );
            characterContainerMap.get( firstCharacter ).getString(
                    stringBuilder,
                    preString.substring(1),
                    listOfStrings
            );
            // Example: with only "print" added, "pr" descends through 'p' and 'r', then follows
            // 'i', 'n', 't'. The builder holds "int", and the result is "print".
            return restoreOriginalString(preString, stringBuilder.toString());
        } else {
            // An unknown first character gives an empty string and no variants.
            return "";
        }
    }


    /**
     * Iterates the list that the next completeString clears and refills.
     */
    public Iterator<String> getVariantsIterator() {
        return listOfStrings.iterator();
    }


    /**
     * Есть ли несколько вариантов имени.
     * @return Есть ли несколько вариантов имени?
     */
    public boolean hasVariants() {
        return listOfStrings.size() > 1;
    }


    /**
     * Преобразует выведенный автодополняющим алгоритмом вариант из нижнего регистра к
     * добавленному варианту, который мы ему отдавали.
     * @param preString Строка, которую набрал пользователь
     * @param predictedString Строка, предсказанная в ходе вызова метода {@link #completeString(String)}
     * @return Преобразованная к правильному виду строка
     */
    private String restoreOriginalString(String preString, String predictedString) {
        String pTemp = (preString + predictedString).toLowerCase();
        if (mapToOriginalStrings.containsKey( pTemp )) {
            return mapToOriginalStrings.get( pTemp );
        } else {
            return preString + predictedString;
        }
    }

    /**
     * Variants of the last completion are left in place.
     */
    public void clear() {
        characterContainerMap.clear();
        mapToOriginalStrings.clear();
    }

    void addString(String str) {
        // Strings with no letter or digit are never stored.
        if (str == null || str.length() == 0 || !stringContainsLetters(str)) {
            return;
        }

        mapToOriginalStrings.put(str.toLowerCase(), str);

        Character firstCh = Character.toLowerCase(str.charAt(0));
        if (!characterContainerMap.containsKey( firstCh )) {
            characterContainerMap.put( firstCh, new CharacterContainer() );
        }
        characterContainerMap.get( firstCh ).addString( str.substring( 1 ), str );
    }


    private boolean stringContainsLetters(String str) {
        assert str != null;
        int pos = 0;
        int limit = str.length();
        while (pos < limit) {
            // Digits count as well as letters.
            if (Character.isLetterOrDigit( str.charAt( pos++ ) )) {
                return true;
            }
        }
        return false;
    }

}
