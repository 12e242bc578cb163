/*
 * An AppCompatActivity with no behaviour of its own.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity()
