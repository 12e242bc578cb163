package request

// The outcome of one SDK HTTP request (Success, UnknownError, ...).
abstract class RequestResult
