/*
 * Shows a contact form with name, email and message fields and posts it to the backend through a
 * Retrofit ContactService. onCreateView inflates the layout, stores the views in fields, adds a
 * keyboard-hiding focus listener to each field and points the send button at sendMessage.
 * sendMessage checks every field, then disables the button while the asynchronous call runs.
 * Success clears the form and failure keeps the text. The context and activity saved in onAttach
 * stand in when getContext or getActivity return null.
 */
package net.evberen.app.reggiotv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.entity.ContactFormData;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.service.ContactService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment {
    public static String TAG = "ContactFragment";

    /**
     * Kept from onAttach so the safe getters still have a context after the fragment detaches and
     * getContext returns null.
     */
    private Context context;
    private FragmentActivity activity;

    EditText name;
    EditText email;
    EditText message;
    Button sendButton;
    /**
     * Root view saved by onCreateView; sendMessage takes its window token to hide the keyboard, so
     * sendMessage relies on onCreateView having run.
     */
    View view;

    public ContactFragment() {
    }

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);

        name = view.findViewById(R.id.formName);
        email = view.findViewById(R.id.formEmail);
        message = view.findViewById(R.id.formMessage);
        sendButton = view.findViewById(R.id.formSend);

        // hide the softkeyboard when the focus exit
        name.setOnFocusChangeListener(new FocusChangeListener(R.id.formName));
        email.setOnFocusChangeListener(new FocusChangeListener(R.id.formEmail));
        message.setOnFocusChangeListener(new FocusChangeListener(R.id.formMessage));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // prepare network call using retrofit
    // before send message validate each field to see if it's correct
    public void sendMessage() {
        // The keyboard is hidden before validation so error markers on the fields are not covered.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivitySafe().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Every check runs even after one fails, so each invalid field shows its own error at
        // once.
        Boolean error = false;
        if (name.getText().toString().length() == 0) {
            error = true;
            name.setError("Il campo NOME E COGNOME è obbligatorio");
        }

        if (email.getText().toString().length() == 0) {
            error = true;
            email.setError("Il campo EMAIL è obbligatorio");
        }

        // An empty email also fails this pattern, so for an empty field this check sets the same
        // error text a second time.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            error = true;
            email.setError("Il campo EMAIL è obbligatorio");
        }

        if (message.getText().toString().length() == 0) {
            error = true;
            message.setError("Il campo MESSAGGIO è obbligatorio");
        }

        // Nothing is sent while any field is marked in error.
        if (error) {
            return ;
        }

        ContactFormData formData = new ContactFormData(name.getText().toString(), email.getText().toString(), message.getText().toString());

        Call<Void> call = new ApiServiceBuilder().create(ContactService.class).sendMessage(formData);

        // The button stays disabled until one of the callbacks below runs, so repeated taps during
        // the request send nothing more.
        sendButton.setText("Sending...");
        sendButton.setEnabled(false);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for every HTTP response whatever its status code, so an
                // error status is handed to onFailure and the form keeps the unsent message.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // getContextSafe falls back to the context saved in onAttach if the fragment is
                // detached by the time the reply arrives.
                Toast.makeText(getContextSafe(), "Mail inviata con successo!", Toast.LENGTH_SHORT).show();

                sendButton.setText("Send");
                sendButton.setEnabled(true);

                // The fields are cleared only after a successful send.
                name.setText("");
                email.setText("");
                message.setText("");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("#### error", ""+t.getMessage());

                Toast.makeText(getContextSafe(), "Error", Toast.LENGTH_SHORT).show();

                // Re-enabling the button without clearing the fields lets the user retry with the
                // same text.
                sendButton.setText("Send");
                sendButton.setEnabled(true);
            }
        });
    }

    // helper method to get FragmentActivity
    // dealing better with fragment - activity operations when the fragment was closing
    protected FragmentActivity getActivitySafe() {
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached, so the activity saved in
        // onAttach is used then.
        return activity != null ? activity : this.activity;
    }

    // helper method to get context
    // dealing better with fragment - activity operations when the fragment was closing
    protected Context getContextSafe() {
        Context context = getContext();
        return context != null ? context : this.context;
    }

    //Hide the keyboard when the form field loses focus
    private class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Id of the field this listener was made for; focus changes reported for any other view
         * are ignored.
         */
        int controlId;

        public FocusChangeListener(int id) {
            this.controlId = id;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only losing focus hides the keyboard; gaining focus leaves it as it is.
            if (view.getId() == this.controlId && !hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivitySafe().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
