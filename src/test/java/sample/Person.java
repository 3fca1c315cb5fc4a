/*
 * Plain bean whose getter and setter pairs let Axis's bean serializer map name and age to XML.
 */
package sample;

public class Person {

    private String name;
    private int age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
