package com.pritelor.auth.view

/**
 * The login screen, as its view model's states are rendered on it.
 */
interface LoginView
