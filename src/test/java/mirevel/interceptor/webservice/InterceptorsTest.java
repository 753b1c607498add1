/*
 * Tests each webservice interceptor alone, its next link replaced by a callable that records
 * whether output was already closed. Each test binds on the Context and Xml what the interceptor
 * reads, runs it and checks the result: the query URL in a Writer, a signed body verified against
 * the certificate in test.p12, the root or SOAP Body taken from a response stream, and that an
 * external entity is not expanded.
 */
package mirevel.interceptor.webservice;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Xml;
import mirevel.interceptor.Interceptor;
import mirevel.util.ResourceLocator;

public class InterceptorsTest {

    private boolean closed, closedBeforeNext;

    private Callable next = new Callable() {
        public Object call() {
            closedBeforeNext = closed;
            return null;
        }
    };

    @Test
    public void httpsOutWritesQueryThenRunsNext() throws Exception {
        StringWriter writer = new StringWriter() {
            public void close() {
                closed = true;
            }
        };
        Context.pushInstance(Writer.class, writer);
        Xml.begin();
        Xml.push(DocumentHelper.parseText("<r><url>http://h/q</url><code>a b</code><m><t>x</t></m></r>").getRootElement());
        HttpsOutInterceptor out = new HttpsOutInterceptor();
        out.setTarget(next);
        out.call();
        // The url text is the base and each other child a parameter: code "a b" becomes code=a+b,
        // since URLEncoder turns the space into +, and m, having children, is sent as its encoded
        // XML.
        assertEquals("http://h/q?code=a+b&m=" + URLEncoder.encode("<m><t>x</t></m>", "UTF-8"), writer.toString());
        assertTrue(closedBeforeNext);
    }

    @Test
    public void httpOutSignPutsVerifiableSignAfterGroup() throws Exception {
        String key = "src/test/resources/test.p12";
        String signed = sign(new File(key).getAbsolutePath(), new ResourceLocator());
        assertTrue(closedBeforeNext);
        // The output opens with an XML declaration and the SIGN entry is the first child of group,
        // ahead of the original A entry.
        assertTrue(signed.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><group><data name=\"SIGN\" value=\""));
        Matcher sign = Pattern.compile("<data name=\"SIGN\" value=\"([^\"]*)\"/>").matcher(signed);
        sign.find();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(key), "changeit".toCharArray());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(store.getCertificate("test"));
        // Cutting out the whole SIGN element leaves exactly the bytes that were signed,
        // declaration and unchanged data included.
        verifier.update(signed.replace(sign.group(), "").getBytes("UTF-8"));
        // The captured attribute is Base64 text, decoded back to raw signature bytes and checked
        // with the public key of the certificate under alias test.
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign.group(1))));
        //a relative path is taken under the resource root
        assertTrue(sign("test.p12", new ResourceLocator() {
            public String getRoot() {
                return new File("src/test/resources").getAbsolutePath();
            }
        }).contains("SIGN"));
    }

    private String sign(String keyPath, ResourceLocator root) throws Exception {
        Context.pushInstance(ResourceLocator.class, root);
        Element config = DocumentHelper.createElement("etf");
        config.addElement("priKeyFilePath").setText(keyPath);
        config.addElement("priKeyFilePwd").setText("changeit");
        Context.pushInstance(Etf.class, new Etf(config));
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            public void close() {
                closed = true;
            }
        };
        Context.pushInstance(OutputStream.class, out);
        // begin drops any tree left on this thread by an earlier test, since the tests using
        // respond end their tree but the others do not.
        Xml.begin();
        Xml.push(DocumentHelper.parseText("<r><group><data name=\"A\" value=\"1\"/></group></r>").getRootElement());
        HttpOutSignInterceptor signOut = new HttpOutSignInterceptor();
        signOut.setTarget(next);
        signOut.call();
        return out.toString("UTF-8");
    }

    @Test
    public void httpsInTakesResponseRootAfterNext() throws Exception {
        assertEquals("<resp><a>1</a></resp>", respond(new HttpsInInterceptor(), "<resp><a>1</a></resp>").asXML());
    }

    @Test
    public void soapInTakesBody() throws Exception {
        // Only the Body element is kept as localData; the Envelope around it is dropped.
        assertEquals("<Body><a>1</a></Body>", respond(new SoapInInterceptor(), "<Envelope><Body><a>1</a></Body></Envelope>").asXML());
    }

    @Test
    public void externalEntityNotResolved() throws Exception {
        File secret = File.createTempFile("secret", ".txt");
        Files.write(secret.toPath(), "SECRET".getBytes());
        // The DOCTYPE declares an entity pointing at a temp file; each assertion passes only if
        // that interceptor leaves the file's text out of localData.
        String xml = "<!DOCTYPE Envelope [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><Envelope><Body>&x;</Body></Envelope>";
        assertFalse(respond(new HttpsInInterceptor(), xml).asXML().contains("SECRET"));
        assertFalse(respond(new SoapInInterceptor(), xml).asXML().contains("SECRET"));
    }

    //the next link binds the response; returns localData
    private Element respond(Interceptor in, final String response) throws Exception {
        in.setTarget(new Callable() {
            public Object call() {
                Context.pushInstance(InputStream.class, new ByteArrayInputStream(response.getBytes()));
                return null;
            }
        });
        // call runs the chain: the in interceptor invokes the callable above, which binds the
        // stream it then reads.
        in.call();
        return Xml.end();
    }
}
