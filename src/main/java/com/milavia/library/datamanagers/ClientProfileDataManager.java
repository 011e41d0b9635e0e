/*
 * Keeps the current client's profile, login state and cached physician list, and persists the
 * profile to a private app file. The profile is lazily read from disk by load() the first time a
 * getter finds it null, and every local change is written back through save(). Network calls go
 * through the shared _api, either directly or inside SimpleTask fields that are run by
 * SimpleTask.GenerateTask with a listener. doAuth routes the user to a quick registration dialog,
 * an immediate result, or a login dialog. Login state lives only in memory in _loginResult, apart
 * from the premium flag restored from the saved profile.
 */
package com.milavia.library.datamanagers;

import android.content.Context;

import com.milavia.library.R;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ClientProfile;
import com.milavia.library.models.DocDetails;
import com.milavia.library.models.LoginData;
import com.milavia.library.models.LoginResult;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.SimpleTask;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.uiutilities.DialogUtilities;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ClientProfileDataManager extends DataManagerBase {
    /**
     * Null until load() or a create/update call sets it; after load() it is never null, because a
     * failed read falls back to an empty ClientProfile.
     */
    ClientProfile _profile;
    public final static String FILENAME = "client_profile.dat";

    public ClientProfileDataManager(Context ctx, IServerApi api) {
        super(ctx, api);
    }

    /**
     * Cached result of the last server fetch; stays null until loadMyPhysicians has run once.
     */
    ArrayList<DocDetails> _myPhysicians = null;
    /**
     * Starts true so the first loadMyPhysicians fetches; insert and remove set it again to force a
     * refetch.
     */
    boolean _dirtyMyPhysicians = true;

    /**
     * Replaced wholesale by clientLogin; only isPremium is also written by load() and the premium
     * task.
     */
    LoginResult _loginResult = new LoginResult();

    public static final String TAG = "ClientProfileDataManager";

    /**
     * Create a user with his name and email.
     */
    public RegisterResult createUser(String name, String email) {
        // The device id is generated before the server call so the same value is sent and, on
        // success, stored in the profile.
        String deviceId = UUID.randomUUID().toString();
        RegisterResult result = _api.createUser(name, email, deviceId);
        if (result.registered) {
            _profile = new ClientProfile();
            _profile.Name = name;
            _profile.Email = email;
            _profile.UserId = result.id;
            _profile.deviceId = deviceId;
            _profile.ProfileCreated = true;
            // Only a successful registration is persisted; on failure the previous _profile stays
            // untouched.
            save();
        }
        return result;
    }

    /**
     * The id is set on the caller's object, which then becomes _profile, so the caller sees the
     * change; createUserFull reads _profile when it runs.
     */
    public void createUser(ClientProfile profile, TaskCompleteListener listener) {
        profile.deviceId = UUID.randomUUID().toString();
        _profile = profile;
        SimpleTask.GenerateTask(createUserFull, listener);
    }

    public void resetPassword(String email, TaskCompleteListener listener) {
        SimpleTask.GenerateTask(resetPassword, email, listener);
    }

    public boolean isAuthenticated() {
        return _loginResult.authenticated;
    }

    public LoginResult getLoginResult() {
        return _loginResult;
    }

    public boolean isPremium() {
        if (_profile == null) {
            // load() also copies the saved premium flag into _loginResult, so this answer reflects
            // disk state until a login replaces _loginResult.
            load();
        }
        return _loginResult.isPremium == 1;
    }

    /**
     * A single task object held in a field, so its stored input and state carry over between
     * calls.
     */
    SimpleTask setUserPremium = new SimpleTask() {
        boolean _isPremium = false;

        @Override
        public void performTask() {
            _api.setClientPremium(getUserId(), _isPremium);
            // Both the in-memory login result and the saved profile are updated so the flag
            // survives a restart through load().
            _loginResult.isPremium = 1;
            _profile.isPremium = true;
            save();
        }

        @Override
        public void setData(Object data) {
            _isPremium = (boolean)data;
        }

        @Override
        public Object getData() {
            return _isPremium;
        }
    };

    public void setUserPremium(Boolean isPremium, TaskCompleteListener listener) {
        SimpleTask.GenerateTask(setUserPremium, isPremium, listener);
    }

    public boolean isUserIdOnly() {
        // Needs _profile already loaded; true only for a user-id-only account that still has an
        // empty email.
        return _profile.UserIdOnlyCreated && _profile.Email.equals("");
    }

    public void doAuth(Context ctx, String message, TaskCompleteListener listener) {
        // Three routes: no created profile opens registration, an already authenticated session
        // returns the current result at once, and anything else opens the login dialog.
        if (!isProfileSet()) {

            doClientQuickRegister(ctx, message, listener);
        } else if (isAuthenticated()) {
            listener.onComplete(_loginResult);
        } else {
            doClientLogin(ctx, listener);
        }
    }

    public void doClientQuickRegister(Context ctx, String message, TaskCompleteListener listener) {
        showUserQuickRegistrationDialog(ctx, "", "", message, listener);
    }

    /**
     * Re-entrant: it calls itself to redisplay the dialog, passing "empty" as the error text for
     * any blank field, for example a blank name gives error1 "empty" and error2 "".
     */
    private void showUserQuickRegistrationDialog(final Context ctx, final String error1, final String error2, final String message, final TaskCompleteListener listener) {
        final String email = ctx.getString(R.string.email);
        DialogUtilities.show2TextInputDialog(
                ctx,
                R.layout.basic_profile_layout,
                "",
                "",
                ctx.getString(R.string.register),
                ctx.getString(R.string.name),
                email,
                error1,
                error2,
                ctx.getString(R.string.register),
                ctx.getString(R.string.cancel),
                message,
                0,
                1,
                new DialogUtilities.IDialogDoubleTextListener() {
                    @Override
                    public void onResult(String val1, String val2) {
                        String newError1 = "";
                        String newError2 = "";
                        boolean empty = false;
                        if (val1.equals("")) {
                            empty = true;
                            newError1 = "empty";
                        }
                        if (val2.equals("")) {
                            empty = true;
                            newError2 = "empty";
                        }
                        // Both fields are checked before reopening so every blank field is marked
                        // in a single pass.
                        if (empty) {
                            showUserQuickRegistrationDialog(ctx, newError1, newError2, message, listener);
                        } else {
                            SimpleTask.GenerateTask(clientQuickRegister, new LoginData(val1, val2, ""), new TaskCompleteListener() {
                                @Override
                                public void onComplete(Object data) {
                                    RegisterResult result = (RegisterResult) data;
                                    if (result.registered) {
                                        // The listener receives the RegisterResult on success, or
                                        // null if the user cancels.
                                        listener.onComplete(result);
                                    } else {
                                        DialogUtilities.showConfirmTextDialog(
                                                ctx,
                                                result.message,
                                                "",
                                                "Try Again",
                                                "Cancel",
                                                new DialogUtilities.IDialogConfirmListener() {
                                                    @Override
                                                    public void onResult(boolean confirmed) {
                                                        if (confirmed) {
                                                            // A retry reopens the dialog with the error texts
                                                            // this dialog was first shown with, not the
                                                            // blank-field markers.
                                                            showUserQuickRegistrationDialog(ctx, error1, error2, message, listener);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onComplete(null);
                    }
                },
                null);
    }

    SimpleTask clientQuickRegister = new SimpleTask() {
        LoginData _loginData;
        RegisterResult _registerResult;
        @Override
        public void performTask() {
            // Runs the synchronous createUser, which saves the profile itself when registration
            // succeeds.
            _registerResult = createUser(_loginData.email, _loginData.password);
        }

        @Override
        public Object getData() {
            return _registerResult;
        }

        @Override
        public void setData(Object data) {
            _loginData = (LoginData)data;
        }
    };

    SimpleTask clientLogin = new SimpleTask() {
        LoginData _loginData;
        // Shadows the outer field; the outer one is updated separately by the clientLogin method
        // this task calls.
        LoginResult _loginResult;
        @Override
        public void performTask() {
            _loginResult = clientLogin(_loginData.email, _loginData.password);
        }

        @Override
        public Object getData() {
            return _loginResult;
        }

        @Override
        public void setData(Object data) {
            _loginData = (LoginData)data;
        }
    };

    SimpleTask createUserFull = new SimpleTask() {
        RegisterResult result = null;

        @Override
        public void performTask() {
            result = _api.createUser(_profile);
            // Nothing is saved on a failed registration, so _profile keeps the caller's data with
            // no UserId.
            if (result.registered) {
                _profile.UserId = result.id;
                // A blank email or password counts as user-id-only, for example Email "" with any
                // password sets UserIdOnlyCreated and leaves ProfileCreated as it was.
                if (_profile.Email.equals("") || _profile.Password.equals("")) {
                    _profile.UserIdOnlyCreated = true;
                } else {
                    _profile.ProfileCreated = true;
                }
                save();

            }
        }

        @Override
        public Object getData() {
            return result;
        }
    };

    SimpleTask resetPassword = new SimpleTask() {
        String _email;
        ApiResult _result;
        @Override
        public void performTask() {
            _result = _api.resetPasswordClient(_email);
        }

        @Override
        public void setData(Object data) {
            _email = (String) data;
        }

        @Override
        public Object getData() {
            return _result;
        }
    };

    SimpleTask updateUser = new SimpleTask() {
        boolean _result = false;

        @Override
        public void performTask() {
            _result = _api.updateUser(_profile);
        }

        @Override
        public Object getData() {
            return _result;
        }
    };

    /**
     * Works like the registration dialog but prefills the first field with the stored email and,
     * on success, passes on the LoginResult.
     */
    private void showUserQuickLoginDialog(final Context ctx, final String error1, final String error2, final TaskCompleteListener listener) {
        final String email = ctx.getString(R.string.email);
        final String password = ctx.getString(R.string.password);
        DialogUtilities.show2TextInputDialog(
                ctx,
                R.layout.basic_profile_layout,
                getUserEmail(),
                "",
                ctx.getString(R.string.secure_access_required),
                email,
                password,
                error1,
                error2,
                ctx.getString(R.string.login),
                ctx.getString(R.string.cancel),
                "",
                1,
                3,
                new DialogUtilities.IDialogDoubleTextListener() {
                    @Override
                    public void onResult(String val1, String val2) {
                        String newError1 = "";
                        String newError2 = "";
                        boolean empty = false;
                        if (val1.equals("")) {
                            empty = true;
                            newError1 = "empty";
                        }
                        if (val2.equals("")) {
                            empty = true;
                            newError2 = "empty";
                        }
                        if (empty) {
                            showUserQuickLoginDialog(ctx, newError1, newError2, listener);
                        } else {
                            // Runs the clientLogin task, which replaces _loginResult and fires the
                            // login event when authenticated.
                            SimpleTask.GenerateTask(clientLogin, new LoginData(val1, val2, ""), new TaskCompleteListener() {
                                @Override
                                public void onComplete(Object data) {
                                    LoginResult result = (LoginResult) data;
                                    if (result.authenticated) {
                                        listener.onComplete(result);
                                    } else {
                                        DialogUtilities.showConfirmTextDialog(
                                                ctx,
                                                result.message,
                                                "",
                                                "Try Again",
                                                "Cancel",
                                                new DialogUtilities.IDialogConfirmListener() {
                                                    @Override
                                                    public void onResult(boolean confirmed) {
                                                        if (confirmed) {
                                                            showUserQuickLoginDialog(ctx, error1, error2, listener);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onComplete(null);
                    }
                },
                null);
    }
    public void doClientLogin(Context ctx, final TaskCompleteListener listener) {
        showUserQuickLoginDialog(ctx, "", "", listener);
    }

    public void updateUser(ClientProfile profile, TaskCompleteListener listener) {
        // The profile is written to disk before the server task starts, so the local copy is kept
        // whatever the server returns.
        _profile = profile;
        save();
        SimpleTask.GenerateTask(updateUser, listener);
    }

    public void logOff() {
        // Only the in-memory flag changes; the stored profile and the rest of the login result
        // stay.
        _loginResult.authenticated = false;
    }
    public LoginResult clientLogin(String email, String password) {
        // Replaces the whole result object, including isPremium, with the server's answer.
        _loginResult = _api.clientLogin(email, password);
        if (_loginResult.authenticated) {
            Services.getInstance().notifyEvent(EventsConstants.EventLogin);
        }
        return _loginResult;
    }

    public ClientProfile getProfile(Context ctx) {
        if (_profile == null) {
            load();
        }
        return _profile;
    }

    public boolean isProfileSet() {
        if (_profile == null) {
            load();
        }
        // Requires the profile to have ProfileCreated set; a user-id-only account counts as not
        // set.
        return _profile.ProfileCreated;
    }

    public int getUserId() {
        if (_profile == null) {
            load();
        }
        return _profile.UserId;
    }

    public String getUserDeviceId() {
        if (_profile == null) {
            load();
        }
        // Fills in and persists a device id the first time one is missing, so later calls return
        // the same value.
        if (_profile.deviceId == null || _profile.deviceId.equals("")) {
            _profile.deviceId = UUID.randomUUID().toString();
            save();
        }
        return _profile.deviceId;
    }

    public String getUserEmail() {
        if (_profile == null) {
            load();
        }
        return _profile.Email;
    }

    public ProviderProfileModel getDocProfile(int medicId) {
        return _api.getDocProfile(medicId);
    }



    public void loadMyPhysicians(TaskCompleteListener listener) {
        SimpleTask.GenerateTask(loadMyPhysicians, listener);
    }


    SimpleTask loadMyPhysicians = new SimpleTask() {
        @Override
        public void performTask() {
            // The flag is cleared before the fetch, so the list is fetched only once until an
            // insert or remove marks it stale again.
            if (_dirtyMyPhysicians) {
                _dirtyMyPhysicians = false;
                _myPhysicians = _api.getMyPhysicians(getUserId());
            }
        }

        @Override
        public Object getData() {
            return _myPhysicians;
        }
    };

    /**
     * Never fetches; it returns the cached list, or a new empty list when no profile is created or
     * nothing has been loaded yet.
     */
    public ArrayList<DocDetails> getMyPhysicians() {
        if (isProfileSet()) {


            if (_myPhysicians == null) {
                return new ArrayList<DocDetails>();
            }
            return _myPhysicians;
        } else {
            return new ArrayList<>();
        }
    }

    public boolean insertMyPhysician(int medicId) {
        // Marks the cache stale before the server call, whatever that call returns.
        _dirtyMyPhysicians = true;
        return _api.insertMyPhysician(getUserId(), medicId);
    }
    public boolean removeMyPhysician(int medicId) {
        _dirtyMyPhysicians = true;
        return _api.removeMyPhysician(getUserId(), medicId);
    }

    @Override
    public void update(Object model) {
        // Other model types are ignored.
        if (model instanceof ClientProfile) {
            _profile = (ClientProfile)model;
            save();
        }
    }

    @Override
    public boolean save() {
        // Returns true only when the profile object was written without an exception; every
        // failure is swallowed and yields false.
        boolean result = false;
        ObjectOutputStream outputStream = null;
        try {
            FileOutputStream fOut = _ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            outputStream = new ObjectOutputStream(fOut);
            outputStream.writeObject(_profile);
            result = true;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        }finally {
            try {
                if (outputStream != null) {
                    // Flushing in finally writes out buffered data even on the success path, where
                    // the stream is otherwise left open.
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException closeException) {
            }
        }
        return result;

    }

    @Override
    public void load() {
        ObjectInputStream inputStream = null;
        FileInputStream fIn = null;
        try {
            // A missing or unreadable file is not an error here; the exception is swallowed and
            // the empty-profile fallback below applies.
            fIn = _ctx.openFileInput(FILENAME);
            inputStream = new ObjectInputStream(fIn);
            _profile = (ClientProfile)inputStream.readObject();
            _loginResult.isPremium = _profile.isPremium ? 1 : 0;
            inputStream.close();
        } catch (EOFException e) {

        } catch (Exception e) {

        }finally {
            try {
                // Closing the object stream also closes the file stream, so the file stream is
                // closed directly only when the object stream was never created.
                if (inputStream != null) {
                    inputStream.close();
                } else if (fIn != null) {
                    fIn.close();
                }
            } catch (IOException closeException) {
            }
        }


        if (_profile == null) {
            _profile = new ClientProfile();
        }
    }
}
