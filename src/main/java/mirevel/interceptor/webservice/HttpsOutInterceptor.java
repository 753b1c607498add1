/*
 * Turns the outbound local data tree into a URL query string, writes it to the Writer from the
 * Context, and calls the next step only after the writer is flushed and closed. Child elements are
 * handled in document order. The url element contributes its text plus "?", and code becomes an
 * encoded code=value& pair. Any other element becomes its name followed by its own URL-encoded
 * XML.
 */
package mirevel.interceptor.webservice;

import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.dom4j.Element;

import mirevel.annotations.Around;
import mirevel.context.Context;
import mirevel.engine.context.Log;
import mirevel.engine.context.Xml;
import mirevel.interceptor.Interceptor;

/**
 *          入参:网络输出流
 *          出参:网络输出流,localData
 */
public class HttpsOutInterceptor implements Interceptor {

    private String encoding=Charset.defaultCharset().displayName();//URLEncoder.encode视运行环境而定;
    private Callable target;

    @Around
    public void pack(Callable next) throws Exception {
        Writer writer = Context.getInstance(Writer.class);
        //convert localData to xml text
        Element root = Xml.end();
        if(Log.isInfoEnabled()) {Log.info(root.asXML());}
        
        String query="";
        Iterator iter = root.elementIterator();
        while (iter.hasNext()) {
            Element element = (Element) iter.next();
            if(element.getName().equals("url")){
                query += element.getTextTrim()+"?";//取url元素
            }else if(element.getName().equals("code")){
                query += element.getName()+"="+URLEncoder.encode(element.getTextTrim(),encoding)+"&";//取赋值元素
            }else{
                query += element.getName()+"="+URLEncoder.encode(element.asXML(),encoding);//取报文元素
            }
        }
        //write to http
        writer.write(query);
        writer.flush();
        writer.close();
        next.call();
    }
    
    @Override
    public Object call() throws Exception {
        pack(target);
        return null;
    }

    @Override
    public void setTarget(Callable callable) {
        this.target = callable;
    }

}
