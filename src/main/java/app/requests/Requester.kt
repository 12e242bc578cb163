/*
 * Creates request Tasks, either from a spec and options that may be null or from defaults.
 */
package app.requests

import app.pipeline.Task

interface Requester {
    fun createRequest(spec: RequestSpec?, options: SpecOptions?): Task

    fun createDefaultRequest(): Task
}
