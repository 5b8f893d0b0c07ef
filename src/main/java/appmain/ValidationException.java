/*
 * Validation error that, as an InternalError, needs no throws declaration.
 */
package appmain;

// eccezione di validazione
public final class ValidationException extends InternalError
{
   public ValidationException()
   {
   }

   public ValidationException(String msg)
   {
      super(msg);
   }
}
