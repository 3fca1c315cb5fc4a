/*
 * Service contract shared by the exported service and the client proxy.
 */
package sample;

public interface Hello {

    String greet(String name);

    Person birthday(Person person);
}
