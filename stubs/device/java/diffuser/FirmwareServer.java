// Stand-in for the maker's firmware server, which can't be reached here: https requests to the
// firmware address OtaActivity names get an image made here; any other address is a missing file.
package diffuser;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class FirmwareServer {
    public static final String ADDRESS = "https://ota.example/app/ota/CYC-00489-A24-AF300%20Smart-EA70H-OTA.bin";
    public static final byte[] IMAGE = new byte[4096];
    /** While false, the firmware is missing too. */
    public static volatile boolean online = true;
    private static boolean installed;

    static {
        for (int i = 0; i < IMAGE.length; i++) {
            IMAGE[i] = (byte) (i * 7 + 3);
        }
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }

                    @Override
                    public InputStream getInputStream() throws FileNotFoundException {
                        if (online && url.toString().equals(ADDRESS)) {
                            return new ByteArrayInputStream(IMAGE);
                        }
                        throw new FileNotFoundException(url.toString());
                    }
                };
            }
        });
    }
}
