/*
 * Collects a username and password and hands them to the hosting activity, which must implement
 * OnDoLoginListener and does the actual login. The views are inflated in onCreateView, wired in
 * onStart and nulled in onDestroyView. The login button stays enabled only while both fields are
 * non-empty. Both the button and the keyboard Done action go through handleLogin.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.quarera.teamwapp.R;

import roboguice.inject.InjectView;

public class LoginFragment extends BaseFragment {

    /** Container Activity must implement this interface. */
    public interface OnDoLoginListener {
        /**
         * Receives the raw field contents. Apart from the non-empty check, nothing is trimmed or
         * validated before the call.
         */
        public void onDoLogin(String username, String password);
    }

    @InjectView(R.id.loginButton) protected Button mLoginButton;
    @InjectView(R.id.loginText) protected TextView mLoginTextView;
    @InjectView(R.id.username) protected EditText mUsernameEditText;
    @InjectView(R.id.password) protected EditText mPasswordEditText;

    private OnDoLoginListener mCallbackActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's description, so a wrong host fails at
            // attach time and not at the first login attempt.
            mCallbackActivity = (OnDoLoginListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " should be an instance of OnDoLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbackActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the injected views drops references to the destroyed view hierarchy. onStart
        // relies on them being set again for the next view.
        mLoginButton = null;
        mLoginTextView = null;
        mUsernameEditText = null;
        mPasswordEditText = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Set login instructions text
        mLoginTextView.setText(Html.fromHtml(getString(R.string.login_text)));
        // LinkMovementMethod makes the links in the HTML login text tappable.
        mLoginTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //Set login button properties
        mLoginButton.setEnabled(allFieldsValid());
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLogin();
            }
        });

        //Set password edit text properties
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done logs in only when both fields are filled, which matches the button's
                // enabled state. Returning false lets the system still apply its default handling
                // of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE && allFieldsValid()) {
                    handleLogin();
                }
                return false;
            }
        });

        //Set field validator
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change in either field, so clearing one field disables the button
                // at once.
                mLoginButton.setEnabled(allFieldsValid());
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        };
        // One watcher serves both fields because validity depends on both of them.
        mUsernameEditText.addTextChangedListener(fieldValidatorTextWatcher);
        mPasswordEditText.addTextChangedListener(fieldValidatorTextWatcher);
    }

    private void handleLogin() {
        mCallbackActivity.onDoLogin(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString());
    }

    private boolean allFieldsValid() {
        // Both fields must be non-empty. Whitespace counts as content, so a single space passes.
        return usernameFieldIsValid() && passwordFieldIsValid();
    }

    private boolean usernameFieldIsValid() {
        return !TextUtils.isEmpty(mUsernameEditText.getText());
    }

    private boolean passwordFieldIsValid() {
        return !TextUtils.isEmpty(mPasswordEditText.getText());
    }

}
