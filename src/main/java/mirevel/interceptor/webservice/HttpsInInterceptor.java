/*
 * Reads the response bytes from the InputStream held in the Context after the wrapped callable has
 * run. It parses them as XML with external entities and external DTD loading switched off. It then
 * logs the root element and pushes it onto a newly begun Xml tree as local data. The target runs
 * first, so the stream is read only once that step has returned, and setTarget must be called
 * before call.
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
public class HttpsInInterceptor implements Interceptor {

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
        // The loop reads until read returns 0 or -1, so the whole body is buffered in memory
        // before parsing starts.
        while((len = inputStream.read(buf)) >0) {
            byteStream.write(buf, 0, len);
        }
        // The bytes are decoded and then re-encoded with the platform default charset before they
        // reach the parser.
        String bufStr = new String(byteStream.toByteArray());
        ByteArrayInputStream stream =
          new ByteArrayInputStream(bufStr.getBytes());
        Document dom = reader.read(stream);
        Element response = dom.getRootElement();
        byteStream.close();
        byteStream = null;
        buf = null;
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
