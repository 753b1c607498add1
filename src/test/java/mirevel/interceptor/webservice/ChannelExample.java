/*
 * Drives two interceptor chains by hand against a live service at args[0], binding on the Context
 * and Xml what each chain reads. The query chain's final callable opens the URL text left in the
 * bound Writer and binds that stream; the signed chain posts to /soap and binds the connection's
 * response. Each chain's localData is printed after it runs.
 */
package mirevel.interceptor.webservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Xml;

/**
 * Does the engine's part for the two chains, against the service at args[0].
 */
public class ChannelExample {

    public static void main(String[] args) throws Exception {
        //query chain: in -> out -> open the url written
        Element root = DocumentHelper.createElement("request");
        root.addElement("url").setText(args[0] + "/query");
        root.addElement("code").setText("Q001");
        root.addElement("message").addElement("text").setText("hello");
        Xml.begin();
        Xml.push(root);
        final StringWriter writer = new StringWriter();
        Context.pushInstance(Writer.class, writer);
        HttpsInInterceptor in = new HttpsInInterceptor();
        HttpsOutInterceptor out = new HttpsOutInterceptor();
        // The in link wraps out, so it reads the response only after out and the final callable
        // have run.
        in.setTarget(out);
        out.setTarget(new Callable() {
            public Object call() throws Exception {
                // By now out has closed the writer, whose text is the full URL with its query
                // string.
                Context.pushInstance(InputStream.class, new URL(writer.toString()).openStream());
                return null;
            }
        });
        in.call();
        System.out.println(Xml.end().asXML());

        //signed chain: soap in -> sign out -> read the POST's response
        Element config = DocumentHelper.createElement("etf");
        config.addElement("priKeyFilePath").setText("src/test/resources/test.p12");
        config.addElement("priKeyFilePwd").setText("changeit");
        Context.pushInstance(Etf.class, new Etf(config));
        root = DocumentHelper.createElement("request");
        root.addElement("group").addElement("data").addAttribute("name", "ACCT").addAttribute("value", "1001");
        Xml.begin();
        Xml.push(root);
        final HttpURLConnection con = (HttpURLConnection) new URL(args[0] + "/soap").openConnection();
        // getOutputStream throws unless doOutput is set first, and writing through it makes the
        // request a POST.
        con.setDoOutput(true);
        Context.pushInstance(OutputStream.class, con.getOutputStream());
        SoapInInterceptor soapIn = new SoapInInterceptor();
        HttpOutSignInterceptor signOut = new HttpOutSignInterceptor();
        soapIn.setTarget(signOut);
        signOut.setTarget(new Callable() {
            public Object call() throws Exception {
                // Called after the signed body is written, getInputStream completes the POST and
                // yields the response.
                Context.pushInstance(InputStream.class, con.getInputStream());
                return null;
            }
        });
        soapIn.call();
        System.out.println(Xml.end().asXML());
    }
}
