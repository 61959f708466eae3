package net.evberen.app.reggiotv.entity;

/**
 * Body of the contact form sent to the backend.
 */
public class ContactFormData {

    private final String name;
    private final String email;
    private final String message;

    public ContactFormData(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }
}
