/*
 * Runs the webapp under src/test/webapp in an embedded Jetty once for the whole class, then checks
 * the exported Hello service two ways: hand-built SOAP envelopes posted over HTTP, and the Spring
 * client proxy. The server and the services base URL are static state set before the first test
 * and stopped after the last. post and read carry every raw request. The tests cover greet and
 * birthday, a WSDL without the method outside Hello, a fault for an unknown bean name, and the
 * fault the proxy gives for a method the service does not offer.
 */
package cx.ath.kgslab.spring.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cx.ath.kgslab.spring.axis.client.AxisProxyFactoryBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.apache.axis.AxisFault;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

import sample.Hello;
import sample.Person;

/** The example webapp in Jetty, called with raw SOAP and through the client proxy. */
public class ExampleWebappTest {

    /**
     * Client interface whose method is on HelloImpl but not in Hello, used to reach the operation
     * that the service does not offer.
     */
    public interface Secret {
        String secret();
    }

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from the first
        // connector once the server has started.
        server = new Server(0);
        server.setHandler(new WebAppContext("src/test/webapp", "/"));
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/services/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String read(HttpURLConnection conn) throws Exception {
        // For status 400 and up, such as a SOAP fault's 500, the body is on the error stream, and
        // getInputStream would throw instead.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The \A delimiter matches only at the start of the input, so next returns the whole body
        // as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", "\"\"");
        // Declares the e, xsi and s prefixes that the bodies passed in rely on, for example
        // xsi:type='s:Person', and sets SOAP encoding for the body.
        String envelope = "<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:s='urn:sample'"
                + " e:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><e:Body>"
                + body + "</e:Body></e:Envelope>";
        try (OutputStream out = conn.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    @Test
    public void servesTheExportedBean() throws Exception {
        assertTrue(post("sample/Hello", "<greet><name>Alice</name></greet>").contains(">Hello, Alice<"));
        String older = post("sample/Hello", "<birthday><p xsi:type='s:Person'>"
                + "<name>Carol</name><age>41</age></p></birthday>");
        // Age 41 must come back as 42, which shows that Person was read, passed to birthday and
        // written back.
        assertTrue(older, older.contains(">Carol<") && older.contains(">42<"));
    }

    @Test
    public void offersOnlyTheAllowedInterface() throws Exception {
        String wsdl = read((HttpURLConnection) new URL(base + "sample/Hello?wsdl").openConnection());
        assertTrue(wsdl.contains("operation name=\"greet\""));
        assertTrue(wsdl.contains("operation name=\"birthday\""));
        assertTrue(wsdl.contains("complexType name=\"Person\""));
        // secret is on HelloImpl but not in Hello, so the WSDL must not list it and a call to it
        // must fault.
        assertFalse(wsdl.contains("secret"));
        assertTrue(post("sample/Hello", "<secret/>").contains("<faultstring>No such operation"));
    }

    @Test
    public void faultsForAMissingBean() throws Exception {
        String fault = post("nosuch", "<greet><name>Alice</name></greet>");
        assertTrue(fault, fault.contains("<faultstring>") && fault.contains("@nosuch"));
    }

    @Test
    public void proxyCallsTheService() {
        GenericApplicationContext context = new GenericApplicationContext();
        new XmlBeanDefinitionReader(context).loadBeanDefinitions("helloClient.xml");
        // The endpoint is added to the loaded definition before refresh, since the port is only
        // known once the server is running.
        context.getBeanDefinition("hello").getPropertyValues().add("endpoint", base + "sample/Hello");
        context.refresh();
        Hello hello = (Hello) context.getBean("hello");
        assertEquals("Hello, Bob", hello.greet("Bob"));
        Person person = new Person();
        person.setName("Bob");
        person.setAge(7);
        Person older = hello.birthday(person);
        assertEquals("Bob", older.getName());
        assertEquals(8, older.getAge());
        context.close();
    }

    @Test
    public void proxyThrowsTheFaultOfAMethodNotAllowed() throws Exception {
        AxisProxyFactoryBean factory = new AxisProxyFactoryBean();
        factory.setServiceInterface(Secret.class);
        factory.setEndpoint(base + "sample/Hello");
        try {
            ((Secret) factory.getObject()).secret();
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof AxisFault);
        }
    }
}
