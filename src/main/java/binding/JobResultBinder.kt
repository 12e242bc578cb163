/*
 * A Binder that exposes a date-time repository to whoever receives it.
 */
package binding

import android.os.Binder
import time.DateTimeRepository

class JobResultBinder(val dateTimeRepository: DateTimeRepository) : Binder()
