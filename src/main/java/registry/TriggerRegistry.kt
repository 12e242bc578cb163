package registry

// The trigger registry is JobFactory.
typealias TriggerRegistry = app.config.JobFactory
