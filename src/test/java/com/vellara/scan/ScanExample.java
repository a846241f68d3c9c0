package com.vellara.scan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: registers the plug-in on the host and sends one call on scan_method, printing the reply.
 * mvn -q test -Dtest=ScanExample -Dcall=getPlatformVersion [-Dargs=code=202,name=YTO]
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample extends Host {
    @Test
    public void run() throws InterruptedException {
        List<Object> args = new ArrayList<>();
        for (String pair : System.getProperty("args", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                args.add(kv[0]);
                args.add(kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
            }
        }
        String method = System.getProperty("call", "getPlatformVersion");
        System.out.println(method + " -> " + call(method, args.toArray()).await());
    }
}
