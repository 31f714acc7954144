/*
 * Wraps StubServer's start and stop around each test and signs in first when an account was given.
 * The statement runs start, the optional login and the test, then stop in finally, so the server
 * stops even when login or the test fails.
 */
package com.ixvofen.pinreel;

import static org.junit.Assert.assertTrue;

import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in server of a test, as a JUnit rule: {@code @Rule public final ServerRule server = new ServerRule();}
 * starts it before the test's @Before methods and stops it after the test. Given an account, the
 * test begins signed in to it.
 */
public class ServerRule extends StubServer implements TestRule {
    /**
     * When both are null, the test starts signed out.
     */
    private final String email, password;

    public ServerRule() {
        this(null, null);
    }

    public ServerRule(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                start();
                try {
                    // Runs after start, because login goes through the running server.
                    if (email != null) login(email, password);
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** Signs in through UserService, as the login screens do. */
    public void login(String email, String password) throws InterruptedException {
        User user = new User();
        user.email = email;
        user.password = password;
        boolean[] done = {false};
        // onFailure is empty, so a failed sign-in never sets done and the assertTrue below fails
        // the test.
        new UserService(RuntimeEnvironment.getApplication()).login(user, null, new OnEventListener<User>() {
            @Override
            public void onSuccess(User result) {
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        // idleUntil is inherited from StubServer.
        assertTrue(idleUntil(() -> done[0]));
    }
}
