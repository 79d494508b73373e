package com.ibm.rmi.corba;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.CORBA.ras.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;

public class StartTracingTest
{
    static ORBLogger msg, trc;

    public static class Manager implements com.ibm.CORBA.iiop.ORBRasManager
    {
        public ORBLogger createOrbMsgLogger(String c, String p, String comp, String name) { return msg = new ORBLogger(name); }
        public ORBLogger createOrbTrcLogger(String c, String p, String comp, String name) { return trc = new ORBLogger(name); }
    }

    @Test
    void tracing() throws Exception
    {
        StartTest t = new StartTest();
        try {
            t.init(StartTest.props("RasManager", Manager.class.getName(), "Debug", "trace", "Debug.Output", "target/trace.txt",
                                   "ORBPluginClass.no.such.Plugin", ""));
            assertTrue(trc == ORBRas.orbTrcLogger && msg == ORBRas.orbMsgLogger);
            assertTrue(ORBRas.isTrcLogging && !msg.isLogging());
            assertTrue(Files.readString(Path.of("target/trace.txt")).contains("no.such.Plugin"));
            trc.setLogging(false);
            t.init(StartTest.props("RasManager", "no.such.Manager", "Debug", "message"));
            assertTrue(trc == ORBRas.orbTrcLogger && !ORBRas.isTrcLogging && msg.isLogging());
            msg.setLogging(false);
            t.init(StartTest.props("Debug", "true"));
            assertTrue(ORBRas.isTrcLogging && msg.isLogging());
        } finally {
            t.end();
        }
    }
}
