/*
 * Ties the model's location subscription to the screen being both started and visible. onStart
 * subscribes through onHiddenChanged(false), onStop and hiding unsubscribe, and a permission
 * result subscribes again. State updates are drawn by render into three text views. The one event
 * it handles is a location-permission request, which it marks handled before asking the system.
 */
package fragments

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import mapstats.MapAndStatsViewModel
import mapstats.RequestLocationPermission
import mapstats.UpdateHeaderStats
import mapstats.UpdateMarkers
import mapstats.UpdateUiState
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.java.KoinJavaComponent

// The map and stats screen: shows what its model emits.
class StatsFragment : Fragment(R.layout.fragment_stats) {
    /**
     * Resolved from Koin on first access; the same model then serves every call.
     */
    private val model: MapAndStatsViewModel by lazy { KoinJavaComponent.get(MapAndStatsViewModel::class.java) }

    fun getViewModel() = model

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observed with the view's lifecycle, so updates stop when the view is destroyed.
        model.state.observe(viewLifecycleOwner) { render(view, it) }
        model.event.observe(viewLifecycleOwner) {
            if (it == RequestLocationPermission) {
                // Marked handled before the permission dialog is requested.
                model.eventHandled()
                // Asks for fine and coarse location with request code 1; the answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1
                )
            }
        }
        // Loads results once each time the view is created.
        model.loadResults()
    }

    // Subscribed while shown: the screen asks for the location permission when it is shown, not while hidden.
    override fun onStart() {
        super.onStart()
        // A hidden screen stays unsubscribed until onHiddenChanged(false) is called.
        if (!isHidden) onHiddenChanged(false)
    }

    override fun onStop() {
        // Unsubscribes only when the screen is visible, matching onStart, which subscribes only
        // then.
        if (!isHidden) model.unsubscribe()
        super.onStop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            model.unsubscribe()
        } else {
            // Each subscribe is followed by refreshLocation(false).
            model.subscribe(requireContext())
            model.refreshLocation(false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Ignores requestCode and grantResults: it always unsubscribes, subscribes and refreshes.
        model.unsubscribe()
        model.subscribe(requireContext())
        model.refreshLocation(false)
    }

    /**
     * State types other than these three are ignored; the markers line counts only the non-null
     * results.
     */
    private fun render(view: View, state: Any) {
        when (state) {
            is UpdateUiState -> ViewCompat.requireViewById<TextView>(view, R.id.location_state).text = getString(
                R.string.location_state, state.state.locationPermissionsGranted, state.state.locationEnabled,
                state.state.location?.let { "${it.latitude}, ${it.longitude}" } ?: ""
            )
            is UpdateHeaderStats -> with(state.headerStates) {
                // The counts and averages are formatted by the header_stats string.
                ViewCompat.requireViewById<TextView>(view, R.id.header_stats).text =
                    getString(R.string.header_stats, testCount, averageDownload, averageUpload, averagePing)
            }
            is UpdateMarkers -> ViewCompat.requireViewById<TextView>(view, R.id.markers).text =
                getString(R.string.markers, state.speedTestResults.count { it != null })
        }
    }
}
