/*
 * Calls methods and constructors by name and parameter types on an object whose class comes from a
 * given class loader. Each call can switch the thread context class loader to that loader and
 * restore it afterwards, tracked in instance fields that allow one switch at a time per instance.
 * Failures go through handleException, which turns ODA exceptions thrown by the target into
 * AcOdaException by reading their SQL state and error code reflectively.
 */
package com.obvivio.data.factoryref;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class AcOdaRef
{
	/**
	 * Loaded through m_cl, so it is the ODA exception class the target code throws, not one from
	 * this class's own loader.
	 */
	private Class m_exceptionClass;
	private Class m_realOneClass;
	private Object m_realOne;
	private ClassLoader m_cl;
	private ClassLoader m_oldContextClassLoader;
	/**
	 * True only while this instance has replaced the thread's context loader; restore uses it to
	 * decide whether to put the old one back.
	 */
	private boolean m_setContextClassLoader;
	private boolean m_bNeedsSetContextClassLoader;

	AcOdaRef(String realOneClassName, Object realOne,
		ClassLoader cl, boolean bSetContextClassLoader)
	{
		m_cl = cl;
		m_realOne = realOne;
		m_bNeedsSetContextClassLoader = bSetContextClassLoader;
		// Both lookups throw IllegalStateException when the class is missing from the loader, so
		// construction fails.
		m_exceptionClass = getClass("com.obvivio.oda.OdaException");
		m_realOneClass = getClass(realOneClassName);
	}

	protected Object invoke(String methodName)
		throws AcOdaException
	{
		return invoke(methodName, (Class[])null, (Object[])null);
	}

	protected Object invoke(String methodName, Class paramType, Object param)
		throws AcOdaException
	{
		return invoke(methodName, new Class[] { paramType }, new Object[] { param });
	}

	protected Object invoke(String methodName, Class[] paramTypes, Object[] params)
		throws AcOdaException
	{
		if (m_realOne == null)
		{
			throw new IllegalStateException("m_realOne is null");
		}

		Object result = null;

		setContextClassLoader();

		try
		{
			// A null parameter-type array finds a method with no parameters.
			Method method = m_realOneClass.getMethod(methodName, paramTypes);

			result = method.invoke(m_realOne, params);

		}
		catch (Throwable t)
		{
			// handleException rethrows the ODA exception, runtime exceptions and any other failure
			// raised by the target method itself. Any other error
			// is printed, and the call then returns null, so an unboxing caller fails with
			// NullPointerException.
			handleException(t);
		}
		finally
		{
			restoreContextClassLoader();
		}

		return result;
	}

	protected void newRealOne()
		throws AcOdaException
	{
		newRealOne(null, null);
	}
	
	protected void newRealOne(Class[] paramTypes, Object[] params)
		throws AcOdaException
	{
		setContextClassLoader();

		try
		{
			Constructor constructor = m_realOneClass.getConstructor(paramTypes);
			
			m_realOne = constructor.newInstance(params);
		}
		catch (Throwable t)
		{
			handleException(t);
		}
		finally
		{
			restoreContextClassLoader();
		}
	}

	protected Class getClass(String className)
	{
		setContextClassLoader();

		try
		{
			return Class.forName(className, true, m_cl);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new IllegalStateException(cnfe.getMessage());
		}
		finally
		{
			restoreContextClassLoader();
		}
	}

	protected ClassLoader getClassLoader()
	{
		return m_cl;
	}

	protected Object getRealOne()
	{
		return m_realOne;
	}
	
	protected boolean needsSetContextClassLoader()
	{
		return m_bNeedsSetContextClassLoader;
	}

	private void setContextClassLoader()
	{
		if (m_bNeedsSetContextClassLoader)
		{
			// Calls on one instance may not nest: a second switch before the matching restore
			// throws.
			if (m_setContextClassLoader || m_oldContextClassLoader != null)
			{
				throw new IllegalStateException();
			}

			try
			{
				m_oldContextClassLoader =
					Thread.currentThread().getContextClassLoader();

				// When the thread already uses m_cl nothing is changed, and restore then leaves
				// the loader alone.
				if (m_oldContextClassLoader != m_cl)
				{
					Thread.currentThread().setContextClassLoader(m_cl);
					m_setContextClassLoader = true;
				}
			}
			catch (SecurityException e)
			{
				// If the loader may not be read or changed, the call goes ahead with the thread's
				// current loader and restore does nothing.
				m_oldContextClassLoader = null;
			}
		}
	}

	private void restoreContextClassLoader()
	{
		if (m_bNeedsSetContextClassLoader)
		{
			try
			{
				if (m_setContextClassLoader)
				{
					Thread.currentThread().setContextClassLoader(
						m_oldContextClassLoader);
				}
			}
			finally
			{
				// Cleared in finally so the next call on this instance can switch again.
				m_oldContextClassLoader = null;
				m_setContextClassLoader = false;
			}
		}
	}

	private void handleException(Throwable t)
		throws AcOdaException
	{
		if (t instanceof InvocationTargetException)
		{
			final Throwable targetException =
				((InvocationTargetException) t).getTargetException();

			if (m_exceptionClass.isInstance(targetException))
			{
				// The wrapper is a separate instance, so its invoke calls pass the nesting check
				// while this instance is still switched; the thread already uses m_cl, so the
				// wrapper leaves it unchanged.
				throw
					new AcOdaRef("com.obvivio.oda.OdaException", targetException, m_cl, m_bNeedsSetContextClassLoader)
					{
						private AcOdaException exception;

						{
							exception =
								new AcOdaException(
									targetException.getMessage(),
									targetException.getCause(),
									(String) invoke ("getSQLState"),
									((Integer) invoke ("getErrorCode")).intValue());
						}
	
						AcOdaException getException()
						{
							return exception;
						}
					}.getException();
			}
			if (targetException instanceof RuntimeException)
				throw (RuntimeException) targetException;
			if (targetException instanceof Error)
				throw (Error) targetException;
			// Checked exceptions from the target other than ODA ones are wrapped unchecked.
			throw new RuntimeException(targetException);
		}
		else if (t instanceof RuntimeException)
			throw (RuntimeException) t;

		t.printStackTrace();
	}
}
