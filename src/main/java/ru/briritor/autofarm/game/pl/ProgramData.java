/*
 * Holds program text together with its file name; both getters return an empty string in place of
 * null, so callers need no null checks.
 */
package ru.briritor.autofarm.game.pl;

//Содержит программу и имя файла
public class ProgramData
{
   private String program;
   private String fileName;

   public ProgramData (String program, String fileName)
   {
      this.program = program;
      this.fileName = fileName;
   }

   public String getProgram()
   {
      if (program != null)
         return program;
      else
         return "";
   }

   public String getFileName()
   {
      if (fileName != null)
         return fileName;
      else
         return "";
   }
}
