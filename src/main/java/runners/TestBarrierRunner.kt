/*
 * Exposes app.upload.TestBarrierRunner under the runners package.
 */
package runners

typealias TestBarrierRunner = app.upload.TestBarrierRunner
