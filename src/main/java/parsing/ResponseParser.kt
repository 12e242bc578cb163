package parsing

// The live-checker factory holds a ConnectionDetailsFetcher in its response-parser slot.
typealias ResponseParser = app.traffic.ConnectionDetailsFetcher
