/*
 * A Task that keeps the spec and options it was created with; both may be null.
 */
package app.requests

import app.pipeline.Task

class RequestImpl(@JvmField val spec: RequestSpec?, @JvmField val options: SpecOptions?) : Task
