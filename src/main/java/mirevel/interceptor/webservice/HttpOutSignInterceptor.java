/*
 * Serializes the outbound local data tree to XML, inserts a signature element into it, and writes
 * the result to the OutputStream taken from the Context. pack is the around step: it ends the Xml
 * tree, prefixes a UTF-8 declaration, passes the text to signSendMsg, writes and closes the
 * stream, and only then calls the next callable. call passes the stored target into pack, so
 * setTarget must run before call.
 */
package mirevel.interceptor.webservice;

import cn.tempus.pt.supplier.ca.CAUtil;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.apache.commons.lang.SystemUtils;
import org.dom4j.Element;

import mirevel.annotations.Around;
import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.context.Xml;
import mirevel.interceptor.Interceptor;
import mirevel.util.ResourceLocator;

/**
 *          入参:网络输出流
 *          出参:网络输出流,localData
 */
public class HttpOutSignInterceptor implements Interceptor {

    private Callable target;

    @Around
    public void pack(Callable next) throws Exception {
        OutputStream out = Context.peekInstance(OutputStream.class);
        //convert localData to xml text
        Element root = Xml.end();
        if(Log.isInfoEnabled()) {Log.info(root.asXML());}
        
        //sign the message
        // The declaration says UTF-8 but getBytes below uses the platform default charset, so the
        // two only agree where that default is UTF-8.
        StringBuilder sbs = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                                  .append(root.asXML());
        // The XML declaration is part of the text handed to the signer, so it is covered by the
        // signature.
        String signed = signSendMsg(sbs.toString());
        if(Log.isInfoEnabled()) {Log.info(signed);}
        
        //write to http
        out.write(signed.getBytes());
        out.close();

        // The next step runs only after the signed body has been written and the stream closed.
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
    
    public String signSendMsg(String noSignData) throws Exception {
        //签名驼峰数据包
        String priKeyFile = Etf.getChildValue("priKeyFilePath");
        // A relative key path such as keys/a.pfx is resolved against the ResourceLocator root,
        // giving root/keys/a.pfx on Unix; a path starting with the separator is used as is.
        if(!priKeyFile.startsWith(SystemUtils.FILE_SEPARATOR)) {
            priKeyFile = Msg.getInstance(ResourceLocator.class).getRoot() + SystemUtils.FILE_SEPARATOR + priKeyFile;
        }
        String priKeyFilePwd = Etf.getChildValue("priKeyFilePwd");
        CAUtil.loadPrivPFX(priKeyFile, priKeyFilePwd);
        // 7 is the length of "<group>": if the tag starts at index 40, the SIGN element is spliced
        // in at index 47, directly after the opening tag.
        int index = noSignData.indexOf("<group>");
        // The signature is computed over the whole unsigned text before the SIGN element is
        // inserted, so it does not cover itself.
        String signStr = new String(CAUtil.sign(noSignData.getBytes()));
        //将签名放到驼峰包中
        String noSignDataAndsignStr = noSignData.substring(0, index+7)+"<data name=\"SIGN\" value=\""+signStr+"\"/>"
                                              +noSignData.substring(index+7);
        return noSignDataAndsignStr;
    }

}
