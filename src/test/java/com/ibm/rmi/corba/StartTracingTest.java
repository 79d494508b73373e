/*
 * Tests trace setup. The RasManager property names a class whose createOrbTrcLogger supplies the
 * trace logger, and Manager stores that logger in trc so the test can compare it with
 * ORBRas.orbTrcLogger. ORBs are made through a StartTest instance and destroyed through its end().
 */
package com.ibm.rmi.corba;

import static com.ibm.CORBA.ras.ORBRas.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.CORBA.ras.ORBLogger;
import java.nio.file.*;
import org.junit.jupiter.api.Test;

public class StartTracingTest
{
    static ORBLogger trc;

    public static class Manager extends com.ibm.rmi.ras.DefaultORBRasManager
    {
        public ORBLogger createOrbTrcLogger(String c, String p, String comp, String name) { return trc = new ORBLogger(name); }
    }

    @Test
    void tracing() throws Exception
    {
        StartTest t = new StartTest();
        try {
            // Debug trace writes to target/trace, where the plugin class that cannot be loaded is
            // named, and the message logger stays off.
            t.init(StartTest.props("RasManager", Manager.class.getName(), "Debug", "trace", "Debug.Output", "target/trace",
                                   "ORBPluginClass.no.such.Plugin", ""));
            assertTrue(trc == orbTrcLogger && isTrcLogging && !orbMsgLogger.isLogging());
            assertTrue(Files.readString(Path.of("target/trace")).contains("no.such.Plugin"));
            trc.setLogging(false);
            // When the manager class cannot be found, the logger made earlier stays in place.
            // Debug set to true also turns on message logging.
            t.init(StartTest.props("RasManager", "no.such.Manager", "Debug", "true"));
            assertTrue(trc == orbTrcLogger && isTrcLogging && orbMsgLogger.isLogging());
        } finally {
            t.end();
        }
    }
}
