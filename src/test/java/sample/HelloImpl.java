package sample;

public class HelloImpl implements Hello {

    public String greet(String name) {
        return "Hello, " + name;
    }

    public Person birthday(Person person) {
        Person older = new Person();
        older.setName(person.getName());
        older.setAge(person.getAge() + 1);
        return older;
    }

    // Not in Hello, so the exporter does not offer it.
    public String secret() {
        return "secret";
    }
}
