package app.servers

// Handed to the server selector; no member of it is read.
class ServerSelectionConfig
