/*
 * Shows a modal list of named code positions and moves the caret of a program text area to the one
 * chosen. The dialog is built lazily on first show and filled from a fixed array. Each edit of the
 * text field refilters the list by a case-insensitive substring match on entry names. Navigating,
 * Escape or the close button all end in dispose, and the resulting close event clears the dialog
 * reference, so the next show builds a fresh dialog with an empty filter.
 */
package ru.briritor.autofarm.game.pl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NavigationWindow
{
   /**
    * Full set of entries, never null; filtering reads from it but never changes it.
    */
   private NavigationData[] navigationDataArray;
   private JTextField filterTextField;
   private JTextArea jtaProgramToNavigate;
   private JDialog jDialog;
   private JList<NavigationData> list;
   private JScrollPane listScrollPane;
   private Vector<NavigationData> navigationDataVector;

   public NavigationWindow (NavigationData[] data, JTextArea jTextArea)
   {
      // A null array is treated as empty, so the loops over it need no null checks.
      if (data != null)
         this.navigationDataArray = data;
      else
         this.navigationDataArray = new NavigationData[0];
      this.jtaProgramToNavigate = jTextArea;
      navigationDataVector = new Vector<NavigationData>(24);
   }

   public void showWindow()
   {
      // Without a target text area there is nowhere to navigate, so the dialog is never built.
      if (jtaProgramToNavigate == null)
         return;

      if (jDialog == null)
      {
         createDialog();
         // Must follow createDialog, because refilling touches the list and the scroll pane that
         // createDialog creates.
         putAllNavigationDataToVector();
      }
      // The dialog is application-modal, so this call blocks until the dialog is disposed.
      jDialog.setVisible(true);
   }

   private void createDialog()
   {
      jDialog = new JDialog();
      jDialog.setTitle ("Перейти к подпрограмме...");
      jDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

      JPanel panel = new JPanel(new BorderLayout());

      filterTextField = new JTextField();
      list = new JList<NavigationData>(navigationDataVector);
      list.setFont(new Font ("Monospaced", Font.BOLD, 14));

      panel.add (filterTextField, BorderLayout.NORTH);

      listScrollPane = new JScrollPane (list);

      panel.add(listScrollPane, BorderLayout.CENTER);
      jDialog.add(panel);
      // A click on the window's close button is routed through windowClosing to disposeDialog, the
      // same path Escape takes.
      jDialog.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
      jDialog.addWindowListener(new DialogWindowListener());

      Dimension dim = new Dimension(480, 320);

      jDialog.setMinimumSize(dim);
      jDialog.setSize (dim);

      filterTextField.getDocument().addDocumentListener (new FilterFieldListener());
      filterTextField.addKeyListener (new FilterFieldKeyListener());
      list.addKeyListener (new ListKeyListener());
      list.addMouseListener(new ListMouseListener());
   }

   private class FilterFieldListener implements DocumentListener
   {
      @Override
      public void insertUpdate(DocumentEvent e)
      {
         actionPerformed();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
         actionPerformed();
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
         actionPerformed();
      }

      private void actionPerformed()
      {
         String text = filterTextField.getText();

         // An empty filter shows every entry; otherwise, for example, typing "ini" keeps names
         // such as "Init" and "runInit".
         if (text.length() == 0)
            putAllNavigationDataToVector();
         else
            putFilteredNavigationData(text);
      }
   }

   private class ListKeyListener implements KeyListener
   {
      @Override
      public void keyTyped(KeyEvent e)
      {
      }

      @Override
      public void keyPressed(KeyEvent e)
      {
         int keyCode = e.getKeyCode();

         //13 - код возврата каретки
         if (keyCode == 13 || keyCode == KeyEvent.VK_ENTER)
            navigateToElement (list.getSelectedValue());
         if (keyCode == KeyEvent.VK_ESCAPE)
            disposeDialog();
      }

      @Override
      public void keyReleased (KeyEvent e)
      {
      }
   }

   private class FilterFieldKeyListener implements KeyListener
   {
      @Override
      public void keyTyped(KeyEvent e)
      {
      }

      @Override
      public void keyPressed(KeyEvent e)
      {
         int keyCode = e.getKeyCode();

         if (keyCode == 13 || keyCode == KeyEvent.VK_ENTER)
            navigateToFirstElement();
         // The arrow keys hand focus to the list so the selection can be moved from the filter
         // field.
         if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN)
            list.requestFocus();
         if (keyCode == KeyEvent.VK_ESCAPE)
            disposeDialog();
      }

      @Override
      public void keyReleased (KeyEvent e)
      {
      }
   }

   private class ListMouseListener implements MouseListener
   {
      @Override
      public void mouseClicked(MouseEvent e)
      {
         // Any click, single or double, navigates once a row is selected.
         NavigationData selected = list.getSelectedValue();
         if (selected != null)
            navigateToElement(selected);
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
      }
   }

   private class DialogWindowListener implements WindowListener
   {
      @Override
      public void windowOpened(WindowEvent e)
      {
      }

      @Override
      public void windowClosing(WindowEvent e)
      {
         disposeDialog();
      }

      @Override
      public void windowClosed(WindowEvent e)
      {
         // Dropping the reference makes the next showWindow rebuild the dialog and reset the list.
         jDialog = null;
      }

      @Override
      public void windowIconified(WindowEvent e)
      {
      }

      @Override
      public void windowDeiconified(WindowEvent e)
      {
      }

      @Override
      public void windowActivated(WindowEvent e)
      {
      }

      @Override
      public void windowDeactivated(WindowEvent e)
      {
      }
   }

   private void putAllNavigationDataToVector()
   {
      navigationDataVector.clear();

      for (NavigationData navData : navigationDataArray)
      {
         navigationDataVector.addElement(navData);
      }
      repaintList();
   }

   //Фильтруем по строке фильтрации и помещаем в вектор
   private void putFilteredNavigationData (String filter)
   {
      navigationDataVector.clear();
      filter = filter.toLowerCase();

      for (NavigationData navData : navigationDataArray)
      {
         if (navData.getName().toLowerCase().contains (filter))
            navigationDataVector.addElement (navData);
      }

      repaintList();
   }

   private void repaintList()
   {
      // Resetting the list data makes the list pick up the vector's new contents; revalidate and
      // repaint then refresh the scroll pane.
      list.setListData(navigationDataVector);
      listScrollPane.revalidate();
      listScrollPane.repaint();
   }

   private void navigateToElement (NavigationData data)
   {
      // The caret goes to the entry's stored code position, and the dialog closes whether or not
      // an entry was given.
      if (data != null)
         jtaProgramToNavigate.setCaretPosition (data.getCodePosition());
      disposeDialog();
   }

   private void disposeDialog()
   {
      jDialog.dispose();
   }

   private void navigateToFirstElement()
   {
      // Enter in the filter field picks the first match; with no matches nothing happens and the
      // dialog stays open.
      if (!navigationDataVector.isEmpty())
         navigateToElement (navigationDataVector.get(0));//перейти к первому эл-ту
   }

}
