/*
 * Stream hosts a video test can name; VideoPlayerTest reports platform.name, which matches
 * platformName here.
 */
package platform

enum class Platform(val platformName: String) {
    YOUTUBE("YOUTUBE"),
    FACEBOOK("FACEBOOK"),
    NETFLIX("NETFLIX"),
    CLOUDFRONT("CLOUDFRONT"),
    CLOUDFLARE("CLOUDFLARE"),
    GOOGLECLOUD("GOOGLECLOUD"),
    AKAMAI("AKAMAI"),
    TWITCH("TWITCH"),
    UNKNOWN("UNKNOWN")
}
