/*
 * Copies a user profile field for field under the same keys, with strings defaulting to empty and
 * id to 0.
 */
package nl.quarera.teamwapp.json;

public class UserMapper extends JSONMapper {
    public UserMapper() {
        addMapping("id", 0);
        addMapping("username", "");
        addMapping("firstname", "");
        addMapping("surname", "");
        // Stored under gender rather than is_male; a missing value counts as true.
        addMapping("is_male", "gender", true);
        addMapping("about_me", "");
        addMapping("photo", "");
        addMapping("birthday", "");
        addMapping("city", "");
        addMapping("address", "");
        addMapping("zipcode", "");
        addMapping("country", "");
        addMapping("email_address", "");
        addMapping("phone_number", "");
        addMapping("cellphone_number", "");
        addMapping("twitter_account", "");
    }
}
