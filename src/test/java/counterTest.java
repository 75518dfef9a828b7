/*
 * Tests the counter applet against a local HTTP server, which is started on a free port before
 * each test and stopped after it. The server handler records the request path and body in shared
 * fields and answers with two count lines. A dynamic proxy acts as both AppletStub and
 * AppletContext: it feeds the DN and CGIPATH parameters and saves any showStatus text into status.
 * Each test then checks what the applet posted, which count it kept, its status text, or how it
 * paints.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.applet.*;
import java.awt.image.BufferedImage;
import java.awt.*;
import java.lang.reflect.Proxy;
import java.net.*;
import org.junit.*;

public class counterTest {

	HttpServer server;
	String site, path, body, status;

	@Before
	public void serve() throws Exception {
		// Port 0 makes the system choose a free port, which is read back into site once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			path = x.getRequestURI().getPath();
			body = new String(x.getRequestBody().readAllBytes());
			x.sendResponseHeaders(200, 0);
			// Two count lines are sent, and the first test expects the applet to keep the later
			// one, 42.
			x.getResponseBody().write("count=7\ncount=42\n".getBytes());
			x.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	// Starts the applet as a browser does, with DN and CGIPATH from its page.
	counter start(String dn, String cgiPath) throws Exception {
		Object browser = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, (self, method, args) -> {
			switch (method.getName()) {
				// Every parameter name other than DN gets cgiPath.
				case "getParameter": return args[0].equals("DN") ? dn : cgiPath;
				case "getCodeBase": return new URL(site + "/");
				// Returning the proxy itself as the context sends showStatus calls back into the
				// same handler.
				case "getAppletContext": return self;
				case "showStatus": status = (String) args[0];
			}
			return null;
		});
		counter applet = new counter();
		applet.setStub((AppletStub) browser);
		applet.init();
		return applet;
	}

	@Test
	public void postsThePageNameAndKeepsTheLastCount() throws Exception {
		assertEquals("42", start("home", site + "/cgi-bin").sMessage);
		assertEquals("DN=home", body);
		assertEquals("/cgi-bin/counter.cgi", path);
	}

	@Test
	public void failureKeepsTheStepMarkerAndTheException() throws Exception {
		// Closing the socket right after binding leaves a port with nothing listening, so the
		// applet's connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String message = start("home", "http://127.0.0.1:" + closed.getLocalPort()).sMessage;
		assertTrue(message, message.startsWith("2java.net.ConnectException"));
	}

	@Test
	public void updateShowsProcessing() throws Exception {
		counter applet = start("home", site);
		assertTrue(applet.handleEvent(new Event(applet.bSubmit, Event.ACTION_EVENT, null)));
		assertEquals("Processing", status);
		assertFalse(applet.handleEvent(new Event(new Button(), Event.ACTION_EVENT, null)));
	}

	@Test
	public void emptyOrMissingParametersTakeTheDefaults() throws Exception {
		// The empty string and null are each expected to fall back to counter1 and the default CGI
		// path.
		for (String parameter : new String[] { "", null }) {
			start(parameter, parameter);
			assertEquals("DN=counter1", body);
			assertEquals("/cgi-bin/counter.cgi", path);
		}
	}

	// Whether the rows of line 1 (above y 26) or of line 2 (below) hold white.
	boolean[] paint(counter applet, String message) {
		BufferedImage image = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
		applet.sMessage = message;
		applet.paint(image.getGraphics());
		boolean[] lines = new boolean[2];
		// A new TYPE_INT_RGB image starts black, so any white pixel came from paint; rows with y
		// below 26 count as line one.
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 200; x++)
				lines[y < 26 ? 0 : 1] |= image.getRGB(x, y) == Color.white.getRGB();
		return lines;
	}

	@Test
	public void aBreakSplitsTheCountOverTwoLines() throws Exception {
		counter applet = start("home", site);
		assertArrayEquals(new boolean[] { true, true }, paint(applet, "12<BR>34"));
		// With nothing before the break, only line two gets white pixels.
		assertArrayEquals(new boolean[] { false, true }, paint(applet, "<BR>34"));
	}
}
