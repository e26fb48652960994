package com.pelrivan.sys.util;

import java.io.PrintStream;

/**
 * white box viewing
 *
 */
public class WorkerViewer
{
    /**
     * This prints one line, e.g. "  ~Name=(main)->P:5->!D->A->!I".
     */
    private static void printThreadInfo(Object out, Thread t, String s)
    {
        if (!m_isOn)
        {
            return;
        }

        // out must be a PrintStream. The cast happens before the null check on t.
        PrintStream ps = (PrintStream)out;

        if (t == null)
        {
            return;
        }

        //print out little details about the thread
        //     print("Name (Daemon ? Alive ? Intr)
        ps.println(s + "~Name=(" + t.getName() + ")" + "->" + "P:" +
                    t.getPriority() + (t.isDaemon() ? "->D" : "->!D") +
                    (t.isAlive() ? "->A" : "->!A") + (t.isInterrupted() ? "->I" : "->!I"));
    }


    /**
     * list the threads of a group and, recursively, its subgroups
     */
    private static void listGroup(Object out, ThreadGroup group, String indent)
    {
        if (!m_isOn)
        {
            return;
        }

        PrintStream ps = (PrintStream)out;

        if (group == null)
        {
            return;
        }

        //max num?
        int maxThreads = group.activeCount();
        int maxGroups = group.activeGroupCount();
        // activeCount and activeGroupCount are only estimates. enumerate drops entries that do not
        // fit and leaves unfilled slots null, which the null checks in printThreadInfo and
        // listGroup skip.
        Thread[] threads = new Thread[maxThreads];
        ThreadGroup[] groups = new ThreadGroup[maxGroups];

        // false means no recursion here, because subgroups are walked by the recursive listGroup
        // call below.
        group.enumerate(threads, false);
        group.enumerate(groups, false);

        ps.println(indent + "~G[" + group.getName() + "]" + "=>Max P:" +
                    group.getMaxPriority() + (group.isDaemon() ? "=>D" : "!D"));

        //print out the threads in this group
        for (int i = 0; i < maxThreads; i++)
        {
            // The indent doubles at each level: 3, then 6, then 12 spaces.
            printThreadInfo(ps, threads[i],(indent + indent));
        }
        //print out any groups in this group
        for (int i = 0; i < maxGroups; i++)
        {
            listGroup(ps, groups[i],(indent + indent));
        }

    }

    //public methods

    /**
     * list all the threads in the vm.  This tries to find the
     * 'root' threadgroup and use that to get all the threads.
     */
    public static void listAllThreads(Object out, String withHeader)
    {
        if (!m_isOn)
        {
            return;
        }

        PrintStream ps = null;

        if (out != null)
        {
            ps = (PrintStream)out;
        }
        else
        {
            // Only this method falls back to System.out. The other public methods pass out straight
            // to a PrintStream cast.
            ps = System.out;
        }

        Thread firstThread = null;
        Thread curThread = Thread.currentThread();

        // Locking System.out even when another stream is used keeps whole listings from
        // interleaving with each other.
        synchronized (System.out)
        {
            ps.println("~[" + curThread.getName() + "] reports");
            if (withHeader != null)
            {
                ps.println("WITH " + withHeader);
            }

            //find the 'root' threadgroup
            ThreadGroup tg = curThread.getThreadGroup();
            ThreadGroup ptg = tg.getParent();
            // The loop climbs until getParent returns null, leaving tg at the top group, so every
            // thread is reached.
            while (ptg != null)
            {
                tg = ptg;
                ptg = ptg.getParent();
            }
            //got root here
            listGroup(ps, tg, "   ");
        } //synch
    }

    /**
     * list the current thread
     */
    public static void listCurrentThread(Object out)
    {
        if (!m_isOn)
        {
            return;
        }

        Thread t = Thread.currentThread();
        printThreadInfo(out, t, "* is Cur~");
    }

    /**
     * list the current thread
     */
    public static void listCurrentThread(Object out, String s)
    {
        if (!m_isOn)
        {
            return;
        }

        Thread t = Thread.currentThread();
        printThreadInfo(out, t,("At(" + s + ")"));
    }

    /**
     * suspend the current Thread for some time... this will try to print
     * out little details about the current thread too.  Good for finding
     * out what threads are running concurrently
     * @param out a java.io.PrintStream
     * @param newMillis - number of millis to sleep for
     */
    public static void suspendCurrentThread(Object out, String s, int newMillis)
    {
        if (!m_isOn)
        {
            return;
        }

        Thread t = Thread.currentThread();
        printThreadInfo(out, t, "*Cur~ Suspend! ^" + s);

        try
        {
            Thread.sleep(newMillis);
        }
        catch (InterruptedException ie)
        {
            // An interrupt ends the sleep early and clears the thread's interrupted status, so the
            // resume line shows "->!I".
            System.out.println("Get Suspended");
        }

        printThreadInfo(out, t, "*Cur~ Resume! ^" + s);
    }

    public static boolean m_isOn = false;
}
