package measurement

// No first-commit code reads a field of this section yet.
class LocationConfig
