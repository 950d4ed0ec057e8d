// Stand-in for the sign-in service (not rebuilt here): any name signs in as a user of that name.
package signin;

import com.nornenix.ebook.app.bean.User;

public final class SignInClient {
    private SignInClient() {
    }

    public static User signIn(String name) {
        User user = new User();
        user.setName(name);
        return user;
    }
}
