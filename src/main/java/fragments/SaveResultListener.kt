package fragments

// Hands a saved result back to the results screen.
class SaveResultListener(val fragment: ResultsFragment)
