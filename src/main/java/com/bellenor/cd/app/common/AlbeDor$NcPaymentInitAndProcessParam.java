/*
 * Runs a two-step payment exchange with the server around a 3-D Secure SDK transaction.
 * createResultUncached first sends the payload as an init request, and only if that succeeds
 * initializes the SDK singleton, opens a transaction from the init reply's directory server id and
 * message version, and sends that transaction's authentication request parameters in a process
 * request. On success the result carries the process reply together with the service and the
 * still-open transaction. Either server failure instead yields an error result whose three payment
 * members are null, and the transaction is closed first when one exists.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFingerprintSdkInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFingerprintSdkInit;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonInitParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonInitResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonProcessParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonProcessResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsServerInfo;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.albedor.threeds.sdk.ThreeDS2ServiceInstance;
import com.albedor.threeds.sdk.api.ThreeDS2Service;
import com.albedor.threeds.sdk.api.configparameters.ConfigParameters;
import com.albedor.threeds.sdk.api.configparameters.builder.ConfigurationBuilder;
import com.albedor.threeds.sdk.api.configparameters.builder.SchemeConfiguration;
import com.albedor.threeds.sdk.api.exceptions.SDKAlreadyInitializedException;
import com.albedor.threeds.sdk.api.transaction.AuthenticationRequestParameters;
import com.albedor.threeds.sdk.api.transaction.Transaction;

import java.util.Locale;
import java.util.Map;

/**
 * Task parameter whose single result needs two synchronous server calls in order, init then
 * process, with SDK setup between them.
 */
public class AlbeDor$NcPaymentInitAndProcessParam extends TaskCommon$TaskParam {
	/**
	 * Passed unchanged to the init request; this class never reads or checks it otherwise.
	 */
	public final String payload;

	public AlbeDor$NcPaymentInitAndProcessParam(String payload) {
		this.payload = payload;
	}

	/**
	 * Returns the shared IPWS settings constant whatever the context, so this task runs under the
	 * same execution settings as the plain server requests it wraps.
	 */
	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(final TaskInterfaces$ITaskContext context) {
		return IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
	}

	@Override
	public AlbeDor$NcPaymentInitAndProcessResult createResultUncached(final TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task) {
		IpwsBuyProcess$IpwsPaymentCommonInitParam oInitParam = new IpwsBuyProcess$IpwsPaymentCommonInitParam(payload);
		// The cast assumes the init parameter always produces a session result.
		IpwsCommon$IpwsResultSession initResult = (IpwsCommon$IpwsResultSession) oInitParam.createResult(context, task);

		// Failing here returns before the SDK is touched, so no transaction exists yet and nothing
		// needs closing.
		if (!initResult.isValidResult())
			return createErrorResult(context, task, initResult.getError());
		else {
			// Only the directory server id and message version of this object are read below, when
			// the transaction is created.
			IpwsBuyProcess$IpwsFingerprintSdkInit oFingerprintSdkInit = ((IpwsBuyProcess$IpwsPaymentCommonInitResult) initResult.getValue()).oFingerprintSdkInit;

			// initializeSdk
			ThreeDS2Service service = ThreeDS2ServiceInstance.get();

			// Only initialization sits inside the try. Swallowing the already-initialized
			// exception lets a second payment in the same process reuse the singleton with its
			// first configuration, since a later configuration is never applied.
			try {
				ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();

				// Test schemes are only configured for non-production servers
				if (!IpwsCommon$IpwsServerInfo.isProductionServer(GlobalContext.get().getIpwsServerInfo().type)) {
					// Each scheme is registered on the builder by its own configureScheme call,
					// and build() on the scheme builder must come before registration.
					configurationBuilder.configureScheme(SchemeConfiguration.mastercardSchemeConfiguration()
							.rootPublicKey("MIIDRTCCAi2gAwIBAgIJAJLLxUToqEONMA0GCSqGSIb3DQEBBQUAMDkxCzAJBgNVBAMMAmNhMQ4wDAYDVQQKDAVNb25ldDENMAsGA1UEBwwEWmxpbjELMAkGA1UECAwCQ1owHhcNMTkwNTAyMTA1MDI4WhcNMzkwNDI3MTA1MDI4WjA5MQswCQYDVQQDDAJjYTEOMAwGA1UECgwFTW9uZXQxDTALBgNVBAcMBFpsaW4xCzAJBgNVBAgMAkNaMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApdbbhP/jFppHzJlvwAfs3OJwf6aE4KHtQNX9OxZQEYU9oIaka1skt6cDdYPgnBq0V/NZyT6QhELQH0Jz1ODO7k54uDfHPKVa6q2SCMHgtWzS1MnATTIs4Tk1MZmaUffcq0i8FZCkDUaTMvw3zjNXKNK63CTmzbZn780X5DsrOLe7PZhjY0Oh3/xHmkPJxv6VyrQZrwS7sLVnHRNehubpcdRbSjTQ6vKvJijHFVLWWOaMCNF1mCpNNlx2ryhI2B28/hjUoiWZOkuXENe2Zd6uGiyq4L3G6u5xQtb3agKYScly/Wsf4Um6WX/Fxq9rjvGFiuF8Taoat3UsC2WIRiweswIDAQABo1AwTjAdBgNVHQ4EFgQUetOWxknkAOSnbLkRKuaCrEnTEAMwHwYDVR0jBBgwFoAUetOWxknkAOSnbLkRKuaCrEnTEAMwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOCAQEAiobsm/gVejbD+bskg62Gg/X6dqn7TcixKT5EqseyIf32f+sUn2qG5UiK7L31wWzhhY5hvCrgDw0pHdVKNxC0Hm6DCbnEExHUxXJWZi3F51xj4VHlrn6ZcVbTG79S30fxe4X2XNlXpdIGuTmPY4pl9p7YnB8edDJXpaP5BltJxTVhVIjwf7zxFemhW1ADOCg+Rv5SuakQjlR7Q2hKk0d7S/4urcEWRJABf4b4RsWJ/p7KJlBHRYSIX2zDOKfsBRly5VIJhSgU9+gqztybhmTaBkapilSLSBNR0tTAeDZWlHz4Lbfx0IqF9FE4AukC4Lyqj6n/xgNvs8PfBjNaTLluIw==")
							.encryptionPublicKey("MIIDRTCCAi2gAwIBAgIJAJLLxUToqEONMA0GCSqGSIb3DQEBBQUAMDkxCzAJBgNVBAMMAmNhMQ4wDAYDVQQKDAVNb25ldDENMAsGA1UEBwwEWmxpbjELMAkGA1UECAwCQ1owHhcNMTkwNTAyMTA1MDI4WhcNMzkwNDI3MTA1MDI4WjA5MQswCQYDVQQDDAJjYTEOMAwGA1UECgwFTW9uZXQxDTALBgNVBAcMBFpsaW4xCzAJBgNVBAgMAkNaMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApdbbhP/jFppHzJlvwAfs3OJwf6aE4KHtQNX9OxZQEYU9oIaka1skt6cDdYPgnBq0V/NZyT6QhELQH0Jz1ODO7k54uDfHPKVa6q2SCMHgtWzS1MnATTIs4Tk1MZmaUffcq0i8FZCkDUaTMvw3zjNXKNK63CTmzbZn780X5DsrOLe7PZhjY0Oh3/xHmkPJxv6VyrQZrwS7sLVnHRNehubpcdRbSjTQ6vKvJijHFVLWWOaMCNF1mCpNNlx2ryhI2B28/hjUoiWZOkuXENe2Zd6uGiyq4L3G6u5xQtb3agKYScly/Wsf4Um6WX/Fxq9rjvGFiuF8Taoat3UsC2WIRiweswIDAQABo1AwTjAdBgNVHQ4EFgQUetOWxknkAOSnbLkRKuaCrEnTEAMwHwYDVR0jBBgwFoAUetOWxknkAOSnbLkRKuaCrEnTEAMwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOCAQEAiobsm/gVejbD+bskg62Gg/X6dqn7TcixKT5EqseyIf32f+sUn2qG5UiK7L31wWzhhY5hvCrgDw0pHdVKNxC0Hm6DCbnEExHUxXJWZi3F51xj4VHlrn6ZcVbTG79S30fxe4X2XNlXpdIGuTmPY4pl9p7YnB8edDJXpaP5BltJxTVhVIjwf7zxFemhW1ADOCg+Rv5SuakQjlR7Q2hKk0d7S/4urcEWRJABf4b4RsWJ/p7KJlBHRYSIX2zDOKfsBRly5VIJhSgU9+gqztybhmTaBkapilSLSBNR0tTAeDZWlHz4Lbfx0IqF9FE4AukC4Lyqj6n/xgNvs8PfBjNaTLluIw==")
							.build());
					configurationBuilder.configureScheme(SchemeConfiguration.visaSchemeConfiguration()
							.rootPublicKey("MIIDRTCCAi2gAwIBAgIJAJLLxUToqEONMA0GCSqGSIb3DQEBBQUAMDkxCzAJBgNVBAMMAmNhMQ4wDAYDVQQKDAVNb25ldDENMAsGA1UEBwwEWmxpbjELMAkGA1UECAwCQ1owHhcNMTkwNTAyMTA1MDI4WhcNMzkwNDI3MTA1MDI4WjA5MQswCQYDVQQDDAJjYTEOMAwGA1UECgwFTW9uZXQxDTALBgNVBAcMBFpsaW4xCzAJBgNVBAgMAkNaMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApdbbhP/jFppHzJlvwAfs3OJwf6aE4KHtQNX9OxZQEYU9oIaka1skt6cDdYPgnBq0V/NZyT6QhELQH0Jz1ODO7k54uDfHPKVa6q2SCMHgtWzS1MnATTIs4Tk1MZmaUffcq0i8FZCkDUaTMvw3zjNXKNK63CTmzbZn780X5DsrOLe7PZhjY0Oh3/xHmkPJxv6VyrQZrwS7sLVnHRNehubpcdRbSjTQ6vKvJijHFVLWWOaMCNF1mCpNNlx2ryhI2B28/hjUoiWZOkuXENe2Zd6uGiyq4L3G6u5xQtb3agKYScly/Wsf4Um6WX/Fxq9rjvGFiuF8Taoat3UsC2WIRiweswIDAQABo1AwTjAdBgNVHQ4EFgQUetOWxknkAOSnbLkRKuaCrEnTEAMwHwYDVR0jBBgwFoAUetOWxknkAOSnbLkRKuaCrEnTEAMwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOCAQEAiobsm/gVejbD+bskg62Gg/X6dqn7TcixKT5EqseyIf32f+sUn2qG5UiK7L31wWzhhY5hvCrgDw0pHdVKNxC0Hm6DCbnEExHUxXJWZi3F51xj4VHlrn6ZcVbTG79S30fxe4X2XNlXpdIGuTmPY4pl9p7YnB8edDJXpaP5BltJxTVhVIjwf7zxFemhW1ADOCg+Rv5SuakQjlR7Q2hKk0d7S/4urcEWRJABf4b4RsWJ/p7KJlBHRYSIX2zDOKfsBRly5VIJhSgU9+gqztybhmTaBkapilSLSBNR0tTAeDZWlHz4Lbfx0IqF9FE4AukC4Lyqj6n/xgNvs8PfBjNaTLluIw==")
							.encryptionPublicKey("MIIDRTCCAi2gAwIBAgIJAJLLxUToqEONMA0GCSqGSIb3DQEBBQUAMDkxCzAJBgNVBAMMAmNhMQ4wDAYDVQQKDAVNb25ldDENMAsGA1UEBwwEWmxpbjELMAkGA1UECAwCQ1owHhcNMTkwNTAyMTA1MDI4WhcNMzkwNDI3MTA1MDI4WjA5MQswCQYDVQQDDAJjYTEOMAwGA1UECgwFTW9uZXQxDTALBgNVBAcMBFpsaW4xCzAJBgNVBAgMAkNaMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApdbbhP/jFppHzJlvwAfs3OJwf6aE4KHtQNX9OxZQEYU9oIaka1skt6cDdYPgnBq0V/NZyT6QhELQH0Jz1ODO7k54uDfHPKVa6q2SCMHgtWzS1MnATTIs4Tk1MZmaUffcq0i8FZCkDUaTMvw3zjNXKNK63CTmzbZn780X5DsrOLe7PZhjY0Oh3/xHmkPJxv6VyrQZrwS7sLVnHRNehubpcdRbSjTQ6vKvJijHFVLWWOaMCNF1mCpNNlx2ryhI2B28/hjUoiWZOkuXENe2Zd6uGiyq4L3G6u5xQtb3agKYScly/Wsf4Um6WX/Fxq9rjvGFiuF8Taoat3UsC2WIRiweswIDAQABo1AwTjAdBgNVHQ4EFgQUetOWxknkAOSnbLkRKuaCrEnTEAMwHwYDVR0jBBgwFoAUetOWxknkAOSnbLkRKuaCrEnTEAMwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOCAQEAiobsm/gVejbD+bskg62Gg/X6dqn7TcixKT5EqseyIf32f+sUn2qG5UiK7L31wWzhhY5hvCrgDw0pHdVKNxC0Hm6DCbnEExHUxXJWZi3F51xj4VHlrn6ZcVbTG79S30fxe4X2XNlXpdIGuTmPY4pl9p7YnB8edDJXpaP5BltJxTVhVIjwf7zxFemhW1ADOCg+Rv5SuakQjlR7Q2hKk0d7S/4urcEWRJABf4b4RsWJ/p7KJlBHRYSIX2zDOKfsBRly5VIJhSgU9+gqztybhmTaBkapilSLSBNR0tTAeDZWlHz4Lbfx0IqF9FE4AukC4Lyqj6n/xgNvs8PfBjNaTLluIw==")
							.build());
				}

				configurationBuilder.apiKey("YOUR_API_KEY");

				// The configuration is fixed once built, so every builder call has to happen above
				// this line.
				ConfigParameters configParameters = configurationBuilder.build();

				// The locale comes from the app's stored preferences rather than directly from the
				// device.
				Locale locale = GlobalContext.get().getSharedPrefDb().createLocale(context.getAndroidContext());
				// Joins language and country with a hyphen, so language "cs" and country "CZ" give
				// "cs-CZ". A locale with an empty country gives a trailing hyphen, such as "en-".
				String systemLocale = locale.getLanguage() + "-" + locale.getCountry();

				// Hands over the application context, which outlives any single screen, and passes
				// null for the optional extra parameters map.
				service.initialize(context.getAndroidContext().getApplicationContext(), configParameters, systemLocale, (Map) null);
			} catch (SDKAlreadyInitializedException e) {
				// Can be ignored..
				// The SDK is already initialized at this point.
				// The SDK should not be initialized again.
			}

			// Runs on both the fresh-initialization and the already-initialized paths, because
			// both leave the try block normally.
			Transaction transaction = service.createTransaction(
					oFingerprintSdkInit.sDirectoryServerId,
					oFingerprintSdkInit.sMessageVersion);

			// getAuthenticationRequestParameters
			AuthenticationRequestParameters params = transaction.getAuthenticationRequestParameters();

			// The fourth argument is a fixed 5 and does not come from the SDK parameters. The
			// other five fields are taken directly from the authentication request parameters.
			IpwsBuyProcess$IpwsFingerprintSdkInfo oSdkInfo = new IpwsBuyProcess$IpwsFingerprintSdkInfo(
					params.getSDKAppID(),
					params.getDeviceData(),
					params.getSDKEphemeralPublicKey(),
					5,
					params.getSDKReferenceNumber(),
					params.getSDKTransactionID()
			);

			IpwsBuyProcess$IpwsPaymentCommonProcessParam oProcessParam = new IpwsBuyProcess$IpwsPaymentCommonProcessParam(oSdkInfo);
			// The process request carries the SDK data. The transaction stays open after it
			// returns, unless the request fails.
			IpwsCommon$IpwsResultSession processResult = (IpwsCommon$IpwsResultSession) oProcessParam.createResult(context, task);

			// The error result has no place for the transaction, so it must be closed here.
			// Otherwise nothing would hold a reference to close it later.
			if (!processResult.isValidResult()) {
				transaction.close();
				return createErrorResult(context, task, processResult.getError());
			}
			else {
				// The cast assumes a valid process session always holds a process result.
				IpwsBuyProcess$IpwsPaymentCommonProcessResult commonProcessResult = (IpwsBuyProcess$IpwsPaymentCommonProcessResult) processResult.getValue();
				// The open transaction and its service pass to the result. Nothing in this class
				// closes the transaction on this path, so that falls to whoever holds the result.
				return new AlbeDor$NcPaymentInitAndProcessResult(this, TaskErrors$BaseError.createOk(this, task), commonProcessResult, service, transaction);
			}

		}
	}

	/**
	 * Serves as the shared exit for init and process failures, and for any error path the task
	 * base class takes. It always nulls the process reply, the service and the transaction.
	 */
	@Override
	public AlbeDor$NcPaymentInitAndProcessResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
		return new AlbeDor$NcPaymentInitAndProcessResult(this, error, null, null, null);
	}

}
