package loading

typealias RequestResult = app.callbacks.RequestResult
