/*
 * Command-line example that loads the client context from helloClient.xml, greets the first
 * argument and sends birthday a Person with that name at age 30, printing, for example, "Ann is
 * now 31".
 */
package sample;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Calls the example service through the client proxy: HelloClient NAME */
public class HelloClient {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("helloClient.xml");
        Hello hello = (Hello) context.getBean("hello");
        // args[0] must be given; with no argument this line throws ArrayIndexOutOfBoundsException.
        System.out.println(hello.greet(args[0]));
        Person person = new Person();
        person.setName(args[0]);
        person.setAge(30);
        Person older = hello.birthday(person);
        System.out.println(older.getName() + " is now " + older.getAge());
        context.close();
    }
}
