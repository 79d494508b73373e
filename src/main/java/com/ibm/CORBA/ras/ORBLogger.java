package com.ibm.CORBA.ras;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A logger of the ORB: prints entries, exits, exceptions and traces while logging is on, to
 * System.err or to the file that setLoggingOutput names.
 */
public class ORBLogger
{
    private final String name;
    private boolean logging = false;
    private PrintStream out = System.err;

    public ORBLogger(String name)
    {
        this.name = name;
    }

    public boolean isLogging()
    {
        return logging;
    }

    public void setLogging(boolean on)
    {
        logging = on;
        if (this == ORBRas.orbTrcLogger)
            ORBRas.isTrcLogging = on;
    }

    /**
     * Appends to the file from now on. A null name keeps the current output; a file that cannot
     * be opened leaves System.err.
     */
    public synchronized void setLoggingOutput(String file)
    {
        if (file == null)
            return;
        if (out != System.err)
            out.close();
        try {
            out = new PrintStream(new FileOutputStream(file, true), true);
        } catch (IOException e) {
            out = System.err;
        }
    }

    public void entry(long type, Object obj, String method)
    {
        log(obj, method, "entry", null);
    }

    public void entry(long type, Object obj, String method, Object parm)
    {
        log(obj, method, "entry", parm);
    }

    public void exit(long type, Object obj, String method)
    {
        log(obj, method, "exit", null);
    }

    public void exit(long type, Object obj, String method, Object parm)
    {
        log(obj, method, "exit", parm);
    }

    public void exception(long type, Object obj, String method, Throwable t)
    {
        log(obj, method, "exception", t);
    }

    public void trace(long type, Object obj, String method, String text)
    {
        log(obj, method, text, null);
    }

    /**
     * A text holding {0} gets parm in its place.
     */
    public void trace(long type, Object obj, String method, String text, Object parm)
    {
        if (text.contains("{0}"))
            log(obj, method, text.replace("{0}", String.valueOf(parm)), null);
        else
            log(obj, method, text, parm);
    }

    protected synchronized void log(Object obj, String method, String text, Object parm)
    {
        if (!logging)
            return;
        String cls = obj instanceof String ? (String)obj : obj == null ? "" : obj.getClass().getName();
        out.println("[" + name + "] " + cls + "." + method + " " + text + (parm == null ? "" : " " + parm));
    }
}
