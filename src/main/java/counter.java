/*
 * An applet that, when started, posts a DN value to a counter CGI script and keeps the text after
 * the last "count=" in the reply as its message. It paints that message in white on black and
 * splits it into two lines at a "<BR>" marker. The fetch runs once from init. The Update button
 * only shows a status text and does not fetch again. The fetch writes sMessage and paint reads it.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

public class counter extends java.applet.Applet {

	Button bSubmit = new Button("Update");

	/**
	 * postText overwrites this with the stage markers "1" to "5" and "Readline", so a failed fetch
	 * leaves the last stage reached with the exception text appended.
	 */
	String sMessage		= "XXXXXX";
	String sMessage1	= "";

	String sURLHome = 			"/";

	int iMinPwdLen = 4;

	Panel panelPwdValues;

	java.awt.Font fNumber;

	public void init() {
		fNumber = new java.awt.Font("courier", Font.BOLD, 18);
		setBackground(Color.black);
		add(bSubmit);
		validate();
		processCountForm();
	}

	void postText(String text) {
		try {

			String cgiPath = "";

			// A non-empty CGIPATH replaces the default "/cgi-bin/" and gets a trailing slash;
			// either path resolves against the code base.
			if (getParameter("CGIPATH") != null && getParameter("CGIPATH").length() > 0) {
				cgiPath = getParameter("CGIPATH") + "/";
				showStatus("CGIPATH=" + getParameter("CGIPATH"));
			}
			else {
				cgiPath = "/cgi-bin/";
			}

			sMessage = "1";

			URL url = new URL(	getCodeBase(), cgiPath + "counter.cgi" );
			
			URLConnection connection = url.openConnection();

			sMessage = "2";

			connection.setDoOutput(true);

			OutputStream os = connection.getOutputStream();

			sMessage = "3";

			PrintStream out = new PrintStream(os);

			sMessage = "4";

			String sPost = "";

			if (getParameter("DN") != null && getParameter("DN").length() > 0) {
				sPost = "DN=" + getParameter("DN");
			}
			else {
				sPost = "DN=counter1";
			}

			sMessage = "5";

			out.print ( sPost );
			// The body must be written and closed before getInputStream, which then reads the
			// script's reply.
			out.close ( );

			DataInputStream in = new DataInputStream(connection.getInputStream( ));

			String response;

			sMessage = "Readline";

			try {
				// The last line carrying "count=" supplies the displayed value
				while ((response = in.readLine()) != null) {

					if (response.indexOf("count=") >= 0) {

						// "count=" is six characters, so "n count=42" yields "42"; any text after
						// the number stays too.
						sMessage = response.substring(	response.indexOf("count=") + 6 );

					}

				}
			}
			finally {
				in.close();
			}

			showStatus("Processing ...");

		}
		catch (IOException e) {
			showStatus( "Error:" + e);
			sMessage += e;
		}
	}

	public void paint(Graphics g) {
		int iBreakPosition= sMessage.indexOf("<BR>");

		g.setFont(fNumber);
		g.setColor( Color.white );

		FontMetrics fm = getFontMetrics(g.getFont());

		// A break anywhere splits the text; "12<BR>34" paints "12", then
		// "34", skipping the four characters of "<BR>".
		if (iBreakPosition >= 0) {
			g.drawString(sMessage.substring(0, iBreakPosition), 10, 20);
			// The second baseline sits one font height plus 4 pixels below the first, which is at
			// y=20.
			g.drawString(sMessage.substring(iBreakPosition + 4), 10, 20 + fm.getHeight() + 4);
		}
		else {
			g.drawString(sMessage, 10, 20);
			g.drawString(sMessage1, 10, 20 + fm.getHeight() + 4);
		}
	}

	void processCountForm() {
		// Repainting after the fetch lets paint show the new sMessage.
		postText("DN=");
		repaint();
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.ACTION_EVENT) {
			if (e.target == bSubmit) {
				showStatus("Processing");
				return true;	// Handled event
			}

			return false;	// Didn't handle event
		}
		return false;	// Didn't handle event
	}
}
