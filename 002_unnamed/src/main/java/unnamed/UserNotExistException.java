/*
 * A LoginFailedException whose default message is the USER_NOT_EXIST resource text.
 */
package unnamed;

public class UserNotExistException extends LoginFailedException {
    public UserNotExistException() {
        this(getResources().get("USER_NOT_EXIST"));
    }

    public UserNotExistException(String message) {
        super(message);
    }
}
