package words.gui.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Stand-in for the backup server: POST stores the body under a new id and answers the id; GET /<id>
 * answers the body, or 404 for an unknown id.
 */
public final class BackupServer
{
  public static HttpServer start(int port, Map<String, String> stored) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange ->
    {
      String answer = stored.get(exchange.getRequestURI().getPath().substring(1));
      if (exchange.getRequestMethod().equals("POST"))
      {
        answer = Integer.toString(stored.size() + 1);
        stored.put(answer, new String(exchange.getRequestBody().readAllBytes()));
      }
      byte[] body = answer == null ? new byte[0] : answer.getBytes();
      exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }
}
