package live.aha.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the main screen (the instant-app layer); MainActivity adds the full app on top.
 */
public class MainActivityInstant extends AppCompatActivity {
}
