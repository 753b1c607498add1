/*
 * Reads the SOAP response from the InputStream in the Context after the wrapped callable has run,
 * and parses it with external entities and external DTD loading disabled. It strips the Envelope
 * so that only its Body child is logged and pushed onto a newly begun Xml tree as local data.
 * Unlike the HTTPS reader, it hands the raw bytes to the parser unchanged, so the document's own
 * declared encoding applies.
 */
package mirevel.interceptor.webservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import mirevel.context.Context;
import mirevel.engine.context.Log;
import mirevel.engine.context.Xml;
import mirevel.interceptor.Interceptor;

/**
 *          入参:网络输入流
 *          出参:网络输入流,localData
 */
public class SoapInInterceptor implements Interceptor {

    private Callable target;
    
    @Override
    public Object call() throws Exception {
        target.call();
        SAXReader reader = new SAXReader();
        //不解析外部实体
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputStream inputStream = Context.peekInstance(InputStream.class);
        byte[] buf = new byte[1024];
        ByteArrayOutputStream byteStream =
          new ByteArrayOutputStream();
        int len = 0;
        // The loop stops once read returns 0 or -1, so the full envelope is held in memory before
        // parsing.
        while((len = inputStream.read(buf)) >0) {
            byteStream.write(buf, 0, len);
        }
        ByteArrayInputStream stream =
          new ByteArrayInputStream(byteStream.toByteArray());
        Document dom = reader.read(stream);
        byteStream.close();
        byteStream = null;
        buf = null;
        //扒掉Envelope外衣,取Body元素
        Element response = dom.getRootElement().element("Body");
        Log.info(response.asXML());
        Xml.begin();
        //扒开一件外衣格式化为localData
        Xml.push(response);
        return null;
    }

    @Override
    public void setTarget(Callable callable) {
        this.target = callable;
    }
    
}
