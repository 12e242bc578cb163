package measurement

class LocationConfig
