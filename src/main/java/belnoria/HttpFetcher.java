/*
 * Downloads a URL's response body on a new thread and passes the result to a ReplyHandler. fetch
 * stores the URL and starts the thread, and run reads the whole stream into memory. On success run
 * passes the body through setBuffer; on any exception it passes only the message through setText.
 * In both cases process is called last from the finally block, on the worker thread.
 */
package belnoria;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {

  private String url = "";
  private ReplyHandler callback = null;
  
  public HttpFetcher(ReplyHandler callback) {
  
    this.callback = callback;
  
  }
  
  /**
   * run reads the url field, so it must be set before the thread starts.
   */
  public final void fetch(String url) {

    this.url = url;

    new Thread(this).start();
    
  }

  private void finish() {

    callback.process();

  }

  public final void run() {

    try {
      
      HttpConnection connect = (HttpConnection)Connector.open(url,Connector.READ,true);

      try {

        InputStream instream = connect.openInputStream();

        try {

          byte tempBuffer[] = new byte[128];
          int readCount = 0;
          ByteArrayOutputStream outstream = new ByteArrayOutputStream();

          // Reads 128 bytes at a time until read returns -1 at end of stream.
          while ((readCount = instream.read(tempBuffer)) != -1) {
            outstream.write(tempBuffer,0,readCount);
          }                           
          
          // toString() decodes the bytes with the platform's default character encoding.
          callback.setBuffer(new StringBuffer(outstream.toString()));

        }
        catch (Exception ex) {
        
          // Rethrowing with only the message means the outer catch passes that text to setText;
          // the stream and connection are closed by the finally blocks on the way out.
          throw new Exception(ex.getMessage());
        
        }
        finally {

          instream.close();

        }

      }
      catch (Exception ex) {
      
        throw new Exception(ex.getMessage());
      
      }
      finally {

        connect.close();

      }
    
    }
    catch (Exception ex) {
    
      callback.setText(ex.getMessage());
    
    }
    finally {
    
      // Runs after either setBuffer or setText, so the handler always gets process() whether the
      // request succeeded or failed.
      finish();
    
    }

  }

}
