// Stand-in for the CA supplier's signing library, which no registry serves:
// it loads the private key of a PKCS#12 file and signs with it (SHA256withRSA).
package cn.tempus.pt.supplier.ca;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

public class CAUtil {

    private static PrivateKey priKey;

    public static void loadPrivPFX(String file, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            store.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        priKey = (PrivateKey) store.getKey(store.aliases().nextElement(), password.toCharArray());
    }

    //the signature, Base64-encoded
    public static byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(priKey);
        signature.update(data);
        return Base64.getEncoder().encode(signature.sign());
    }
}
