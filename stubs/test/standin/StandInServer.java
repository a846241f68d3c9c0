// Stand-in server (JDK HTTP server) for the services this machine can't reach: Aliyun's OSS service and the
// Pgyer update service. PUT stores the body under the path in a folder, as OSS stores bucket/key; GET serves
// the file at the path (the latest-build data, an APK). Start: StandInServer <port> <folder>.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class StandInServer {
    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = new byte[0];
            int status = 404;
            if ("PUT".equals(exchange.getRequestMethod())) {
                Files.createDirectories(file.getParent());
                Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
                exchange.getResponseHeaders().add("ETag", "\"" + Files.size(file) + "\"");
                status = 200;
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                status = 200;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]).toAbsolutePath());
    }
}
