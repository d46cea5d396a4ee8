/*
 * An observable state machine for a login session. Each request acts from only one status: init
 * from ST_UNKNOWN, login from ST_LOGOUT, logout from ST_LOGIN and cancel from ST_DOING_LOGIN. It
 * moves to the matching in-progress status, then runs the subclass hook on a new thread through
 * LoginTask, LogoutTask or CancelTask, which set the final status. A request made in any other
 * status does nothing.
 */
package com.galsario.remote.connect;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginState extends Observable {
    public enum LoginStatus {
        ST_UNKNOWN, ST_LOGIN, ST_LOGOUT, ST_DOING_LOGIN, ST_DOING_CANCEL, ST_DOING_LOGOUT;
    }

    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");
    private LoginStatus status = LoginStatus.ST_UNKNOWN;

    public void init() {
        LOG.trace("STLoginState::doInit");
        if (isStatus(LoginStatus.ST_UNKNOWN)) {
            setStatus(LoginStatus.ST_LOGOUT);
        }
    }

    public void login() {
        LOG.trace("STLoginState::doLogin");
        if (isStatus(LoginStatus.ST_LOGOUT)) {
            setStatus(LoginStatus.ST_DOING_LOGIN);
            Thread thread = new Thread(new LoginTask(this));
            thread.start();
        }
    }

    public void logout() {
        LOG.trace("STLoginState::doLogout");
        if (isStatus(LoginStatus.ST_LOGIN)) {
            setStatus(LoginStatus.ST_DOING_LOGOUT);
            Thread thread = new Thread(new LogoutTask(this));
            thread.start();
        }
    }
    
    public LoginStatus getStatus() {
        return status;
    }

    public void cancel() {
        LOG.trace("STLoginState::doCancel");
        if (isStatus(LoginStatus.ST_DOING_LOGIN)) {
            setStatus(LoginStatus.ST_DOING_CANCEL);
            Thread thread = new Thread(new CancelTask(this));
            thread.start();
        }
    }

    /**
     * Observers are told only of a real change, on the thread that calls this method, with the new
     * status as the argument.
     */
    final void setStatus(LoginStatus status) {
        if (!this.status.equals(status)) {
            this.status = status;
            setChanged();
            this.notifyObservers(this.status);
        }
    }

    public boolean isStatus(LoginStatus status) {
        return this.status.equals(status);
    }

    /**
     * The base hooks throw a NullPointerException, so a subclass must override every hook its
     * requests can reach.
     */
    protected boolean onLogin() {
        throw null;
    }

    protected boolean onLogout() {
        throw null;
    }

    protected boolean onCancel() {
        throw null;
    }
}
