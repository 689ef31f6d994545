/*
 * Recording error response that has only the fields of BaseErrorResponse.
 */
package cz.eldelor.model.rest.response;

public class POSTRecordingError extends BaseErrorResponse {
}
