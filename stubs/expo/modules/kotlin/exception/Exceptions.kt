// Stand-in for the Expo runtime's exceptions (not the real Expo runtime): only the one the modules throw.
package expo.modules.kotlin.exception

class Exceptions {
  class ReactContextLost : IllegalStateException("The React context has been lost")
}
