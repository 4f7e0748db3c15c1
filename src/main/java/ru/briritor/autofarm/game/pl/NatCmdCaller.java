package ru.briritor.autofarm.game.pl;

//Абстрактный класс-предок всех классов, обслуживающих вызовы нативных команд
public abstract class NatCmdCaller implements Cloneable
{
   public final void exec (Runtime run)
   {
      execCommand();
      //после нативки надо восстановить указатели стека, если их
      //она испортила:
      run.restoreBPSPNatives();
   }

   protected abstract void execCommand();

   @Override
   public abstract NatCmdCaller clone();
}
