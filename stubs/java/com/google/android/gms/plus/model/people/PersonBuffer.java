// Stand-in for Google+ PersonBuffer.
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int i) {
        return people.get(i);
    }

    /**
     * Frees nothing, unlike Play services' buffer.
     */
    public void close() {
    }
}
