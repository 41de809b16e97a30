package LorveTia;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Presents one of the driver's classes as a JDBC interface: each call goes to the class's public
 * method of the same name and parameters; a method the class does not have is not supported.
 */
class JdbcProxy implements InvocationHandler {
	private Object target;

	private JdbcProxy(Object target) {
		this.target = target;
	}

	static <T> T wrap(Object target, Class<T> iface) {
		return iface.cast(Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class[] { iface }, new JdbcProxy(target)));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Method impl;
		try {
			// getMethod finds only public methods, inherited ones included, with exactly the same
			// parameter types.
			impl = target.getClass().getMethod(method.getName(), method.getParameterTypes());
		} catch (NoSuchMethodException ex) {
			// isWrapperFor answers false instead of throwing.
			if (method.getName().equals("isWrapperFor")) return Boolean.FALSE;
			throw new SQLFeatureNotSupportedException(method.getName() + " is not supported by this driver.");
		}
		try {
			// Needed to call a public method declared in a class that is not public.
			impl.setAccessible(true);
			return impl.invoke(target, args);
		} catch (InvocationTargetException ex) {
			// Rethrows the method's own exception, so callers get its SQLException itself rather
			// than a wrapper.
			throw ex.getCause();
		}
	}
}
