// Stand-in for ARCore: what a session's constructor throws on a device without ARCore installed.
package com.google.ar.core.exceptions

class UnavailableArcoreNotInstalledException : Exception()
